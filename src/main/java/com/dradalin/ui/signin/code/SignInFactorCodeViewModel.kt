/*
 * Holds the code screen's state and the handlers that send and check factor codes. prepare and
 * attempt read the current sign-in and launch coroutines that receive this view model. attempt
 * sets Loading first and turns the outcome into Success.SignIn or Error. SignInPrepareHandler
 * sends a code for whichever factor stage the sign-in is in and reports a failure as a message.
 */
package com.dradalin.ui.signin.code

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dradalin.api.Clerk
import com.dradalin.api.network.model.factor.Factor
import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.network.serialization.getErrorMessage
import com.dradalin.api.signin.SignIn
import com.dradalin.api.signin.prepareFirstFactor
import com.dradalin.api.signin.prepareSecondFactor
import com.dradalin.ui.auth.AuthenticationViewState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import signincode.SignInFactorAttemptCoroutine
import signincode.SignInFactorPrepareCoroutine

/** Sends the code of a factor: to the first or second factor the sign-in is waiting for. */
internal class SignInPrepareHandler {
  private suspend fun prepare(signIn: SignIn, factor: Factor, onError: (String) -> Unit) {
    // A NEEDS_FIRST_FACTOR status picks the first-factor request; any other status sends through
    // the second-factor one.
    val result = if (signIn.status == SignIn.Status.NEEDS_FIRST_FACTOR) signIn.prepareFirstFactor(factor) else signIn.prepareSecondFactor(factor)
    // Success is not reported; only a failure's message reaches onError.
    if (result is ClerkResult.Failure) onError(result.getErrorMessage())
  }

  /**
   * All four entry points below make the same request through prepare and differ only in name.
   */
  suspend fun prepareForEmailCode(signIn: SignIn, factor: Factor, resend: Boolean, onError: (String) -> Unit) = prepare(signIn, factor, onError)

  suspend fun prepareForPhoneCode(signIn: SignIn, factor: Factor, resend: Boolean, onError: (String) -> Unit) = prepare(signIn, factor, onError)

  suspend fun prepareForResetWithEmailCode(signIn: SignIn, factor: Factor, onError: (String) -> Unit) = prepare(signIn, factor, onError)

  suspend fun prepareForResetPasswordWithPhone(signIn: SignIn, factor: Factor, onError: (String) -> Unit) = prepare(signIn, factor, onError)
}

class SignInFactorCodeViewModel : ViewModel() {
  val viewState = MutableStateFlow<AuthenticationViewState>(AuthenticationViewState.Idle)
  internal val attemptHandler = SignInAttemptHandler()
  internal val prepareHandler = SignInPrepareHandler()

  /** Sends the factor's code (again, when [resend]). */
  fun prepare(factor: Factor, resend: Boolean) {
    // With no current sign-in nothing is sent and the state is left untouched.
    val signIn = Clerk.auth.currentSignIn ?: return
    // Unlike attempt, no Loading state is set, so the code input stays usable while the code is
    // being sent.
    viewModelScope.launch { SignInFactorPrepareCoroutine(this@SignInFactorCodeViewModel, signIn, factor, resend) }
  }

  fun attempt(factor: Factor, code: String, isSecondFactor: Boolean) {
    // With no current sign-in the attempt is dropped before Loading is set.
    val signIn = Clerk.auth.currentSignIn ?: return
    viewState.value = AuthenticationViewState.Loading
    viewModelScope.launch {
      SignInFactorAttemptCoroutine(
        factor, this@SignInFactorCodeViewModel, signIn, code, isSecondFactor,
        onSuccess = { viewState.value = AuthenticationViewState.Success.SignIn(it) },
        onError = { viewState.value = AuthenticationViewState.Error(it) },
      )
    }
  }

  /** True when the sign-in offers no such factor: the screen then routes the sign-in instead. */
  fun shouldRerouteForUnsupportedFactor(signIn: SignIn, factor: Factor, resend: Boolean): Boolean =
    !resend && factor.strategy !in (signIn.supportedFirstFactors + signIn.supportedSecondFactors).map { it.strategy }
}
