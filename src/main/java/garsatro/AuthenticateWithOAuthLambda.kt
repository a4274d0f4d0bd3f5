/*
 * Runs an OAuth sign-in for the given provider through a browser redirect and writes the outcome
 * into the view model's state. On success, the reported result type picks a sign-in success, a
 * sign-up success or an error. On failure, the error message is shown.
 */
package garsatro

import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.network.serialization.getErrorMessage
import com.dradalin.api.signin.SignIn
import com.dradalin.api.sso.OAuthProvider
import com.dradalin.api.sso.ResultType
import com.dradalin.ui.auth.AuthenticationViewState
import com.dradalin.ui.signin.alternativemethods.AlternativeMethodsViewModel

internal suspend fun AuthenticateWithOAuthLambda(
  provider: OAuthProvider,
  preferEphemeralWebBrowserSession: Boolean,
  viewModel: AlternativeMethodsViewModel,
) {
  val result =
    SignIn.authenticateWithRedirect(
      SignIn.AuthenticateWithRedirectParams.OAuth(provider),
      preferEphemeralWebBrowserSession,
    )
  if (result is ClerkResult.Success) {
    val value = result.value
    viewModel.state.value =
      when (value.resultType) {
        // The !! requires the object matching the result type to be present; a null here throws
        // instead of setting state.
        ResultType.SIGN_IN -> AuthenticationViewState.Success.SignIn(value.signIn!!)
        ResultType.SIGN_UP -> AuthenticationViewState.Success.SignUp(value.signUp!!)
        ResultType.UNKNOWN -> AuthenticationViewState.Error("Unknown result type")
      }
  }
  if (result is ClerkResult.Failure) {
    viewModel.state.value = AuthenticationViewState.Error(result.getErrorMessage())
  }
}
