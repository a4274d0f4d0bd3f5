// ContinuationImpl and Result.value are internal to the standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package connectedaccount.continuations

import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.ui.userprofile.connectedaccount.AddConnectedAccountViewModel
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Resumable frame for handleGoogleOneTap; label tracks the suspension point and the other fields
 * carry state between suspensions.
 */
class GoogleOneTapContinuation(
  private val viewModel: AddConnectedAccountViewModel,
  continuation: Continuation<Any?>?,
) : ContinuationImpl(continuation) {
  var label: Int = 0
  var suspendValue: Any? = null
  var result: ClerkResult<*>? = null
  var spilledValue: Any? = null

  public override fun invokeSuspend(result: Result<Any?>): Any? {
    // Keeps the raw resumed value, which may be a failure rather than a success, for
    // handleGoogleOneTap to read.
    this.suspendValue = result.value
    // Flags a resumption for the state machine in handleGoogleOneTap.
    label = label or Int.MIN_VALUE
    // Re-enters handleGoogleOneTap with this frame, which may return a suspension marker instead
    // of a final value.
    return viewModel.handleGoogleOneTap(this)
  }
}
