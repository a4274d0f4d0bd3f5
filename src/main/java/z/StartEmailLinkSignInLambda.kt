package z

import com.dradalin.api.Clerk
import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.ui.auth.AuthenticationViewState
import com.dradalin.ui.signin.emaillink.SignInFactorOneEmailLinkViewModel

/**
 * Calls [Clerk.auth.startEmailLinkSignIn] with the user's email address and transitions the screen
 * state based on the result.
 *
 * On [ClerkResult.Success] → [AuthenticationViewState.Idle].
 *
 * On [ClerkResult.Failure] → [AuthenticationViewState.Error] with the error message.
 */
internal class StartEmailLinkSignInLambda(
  private val email: String,
  private val viewModel: SignInFactorOneEmailLinkViewModel,
) : suspend () -> Unit {
  override suspend fun invoke() {
    // The state stays unchanged until the request returns. On failure the message is null if the
    // error or its message is null.
    when (val result = Clerk.auth.startEmailLinkSignIn(email)) {
      is ClerkResult.Success -> viewModel.state.value = AuthenticationViewState.Idle
      is ClerkResult.Failure ->
        viewModel.state.value = AuthenticationViewState.Error(result.error?.message)
    }
  }
}
