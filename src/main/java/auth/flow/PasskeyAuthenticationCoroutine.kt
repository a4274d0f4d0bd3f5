/*
 * Runs one passkey sign-in through the Google credential API and maps the resulting ClerkResult
 * onto the view model's state, so the UI sees Success, Idle or Error.
 */
package auth.flow

import com.dradalin.api.credentials.resolvedCredentialFlowMessage
import com.dradalin.api.credentials.shouldSuppressCredentialFlowError
import com.dradalin.api.log.ClerkLog
import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.signin.SignIn
import com.dradalin.ui.auth.AuthenticationViewState
import com.dradalin.ui.signin.passkey.PasskeyViewModel

// Signs in with a passkey credential and publishes the outcome to the
// view model's state; suppressed credential-flow errors fall back to Idle.
internal class PasskeyAuthenticationCoroutine(
  private val viewModel: PasskeyViewModel,
) : suspend () -> Unit {
  override suspend fun invoke() {
    // Only the passkey credential type is requested, so other credential kinds are not offered in
    // this flow.
    when (val result = SignIn.authenticateWithGoogleCredential(listOf(SignIn.CredentialType.PASSKEY))) {
      is ClerkResult.Success -> {
        viewModel.state.value = AuthenticationViewState.Success.SignIn(result.value)
      }
      is ClerkResult.Failure -> {
        // The failure is logged every time, even when the error is then hidden from the user.
        ClerkLog.e("Passkey authentication failed: $result")
        viewModel.state.value =
          if (result.shouldSuppressCredentialFlowError) {
            // Suppressed failures return the screen to Idle, with no error message shown.
            AuthenticationViewState.Idle
          } else {
            AuthenticationViewState.Error(result.resolvedCredentialFlowMessage)
          }
      }
    }
  }
}
