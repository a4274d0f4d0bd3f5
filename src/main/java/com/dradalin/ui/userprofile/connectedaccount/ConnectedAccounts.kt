/*
 * Lists the signed-in user's external accounts with a Remove button for each, and connects a
 * Google account through AddConnectedAccountViewModel. Tapping Connect calls connectGoogle, which
 * runs handleGoogleOneTap as a coroutine resumed by hand. Its first entry starts
 * connectGoogleAccount and, if that call suspends, returns until the frame calls back in with the
 * result. The view model's error flow is the only link back to the screen, which shows the error
 * above the Connect row.
 */
package com.dradalin.ui.userprofile.connectedaccount

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.ViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dradalin.api.Clerk
import com.dradalin.api.credentials.shouldSuppressCredentialFlowError
import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.network.serialization.getErrorMessage
import com.dradalin.api.user.connectGoogleAccount
import com.dradalin.api.user.delete
import com.dradalin.ui.R
import com.dradalin.ui.core.dimens.horizontalPadding
import com.dradalin.ui.core.dimens.spacingSmall
import com.dradalin.ui.theme.ClerkMaterialTheme
import com.dradalin.ui.userprofile.common.UserProfileButtonRow
import connectedaccount.continuations.GoogleOneTapContinuation
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * The view model keeps the connect error across recompositions; the screen only reads it.
 */
class AddConnectedAccountViewModel : ViewModel() {
  /** The last connect attempt's error; null when there is none to show. */
  val error = MutableStateFlow<String?>(null)

  /** Connects the Google account the device offers. */
  fun connectGoogle() {
    // suspendCoroutineUninterceptedOrReturn hands this coroutine's continuation to
    // handleGoogleOneTap; a COROUTINE_SUSPENDED return parks the launch, and any other value
    // finishes it at once.
    viewModelScope.launch { suspendCoroutineUninterceptedOrReturn<Any?> { handleGoogleOneTap(it) } }
  }

  /**
   * The one-tap connection as a resumable state machine: the first entry asks the stand-in for the
   * device's Google credential; the entry that [GoogleOneTapContinuation] makes on resumption (or
   * an immediate answer) takes the result.
   */
  fun handleGoogleOneTap(continuation: Continuation<Any?>): Any? {
    // A frame passed back in is reused with its label, while the launch's own continuation is
    // wrapped in a new frame at label 0.
    val frame = continuation as? GoogleOneTapContinuation ?: GoogleOneTapContinuation(this, continuation)
    // Label 0 means the Google call has not started; setting 1 before starting it means a later
    // entry goes straight to reading the result.
    if (frame.label == 0) {
      frame.label = 1
      // The suspend lambda runs with the frame as its completion; with no user it yields null.
      frame.suspendValue = (suspend { Clerk.user?.connectGoogleAccount() }).startCoroutineUninterceptedOrReturn(frame)
      // Only a real suspension returns early; an immediate answer falls through to the result
      // handling in this same call.
      if (frame.suspendValue === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    }
    // A value that is not a ClerkResult, such as the null from a missing user, becomes null and
    // sets no error; a Failure sets the error unless its shouldSuppressCredentialFlowError flag is
    // on.
    frame.result = frame.suspendValue as? ClerkResult<*>
    (frame.result as? ClerkResult.Failure)?.takeUnless { it.shouldSuppressCredentialFlowError }?.let { error.value = it.getErrorMessage() }
    // Unit tells the caller that the coroutine has finished.
    return Unit
  }
}

/** The user's connected accounts (provider, email, Remove) and Connect Google account. */
@Composable
fun UserProfileConnectedAccountsSection() {
  val viewModel: AddConnectedAccountViewModel = viewModel()
  val user by Clerk.userFlow.collectAsStateWithLifecycle()
  val error by viewModel.error.collectAsStateWithLifecycle()
  val scope = rememberCoroutineScope()
  Text(stringResource(R.string.connected_accounts).uppercase(), Modifier.padding(horizontal = horizontalPadding, vertical = spacingSmall), color = ClerkMaterialTheme.colors.mutedForeground, style = ClerkMaterialTheme.typography.bodySmall)
  // With no user no rows are drawn; each Remove launches its delete in this composition's scope,
  // which is cancelled if the section leaves the composition.
  user?.externalAccounts.orEmpty().forEach { account ->
    Row(Modifier.fillMaxWidth().padding(horizontal = horizontalPadding), verticalAlignment = Alignment.CenterVertically) {
      // The provider's first letter is capitalised, so a provider of "google" shows as "Google"
      // followed by the account's email.
      Text("${account.provider.replaceFirstChar(Char::uppercase)} · ${account.emailAddress}", Modifier.weight(1f), color = ClerkMaterialTheme.colors.foreground)
      TextButton(onClick = { scope.launch { account.delete() } }) { Text(stringResource(R.string.remove), color = ClerkMaterialTheme.colors.danger) }
    }
  }
  // The connect error stays on screen as long as the view model holds it.
  error?.let { Text(it, Modifier.padding(horizontal = horizontalPadding), color = ClerkMaterialTheme.colors.danger) }
  UserProfileButtonRow(text = stringResource(R.string.connect_google_account), onClick = viewModel::connectGoogle)
}
