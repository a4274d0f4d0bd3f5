package signin

import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.network.serialization.getErrorMessage
import com.dradalin.api.signin.SignIn
import com.dradalin.api.signin.attemptFirstFactor
import com.dradalin.ui.auth.AuthenticationViewState
import com.dradalin.ui.signin.password.set.SetPasswordViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Attempts sign-in with a password.
 *
 * @param signIn The [SignIn] to attempt the password first factor on.
 * @param password The password supplied by the user.
 * @param viewModel The password set ViewModel that stores the result.
 */
internal suspend fun attemptPasswordSignIn(
  signIn: SignIn,
  password: String,
  viewModel: SetPasswordViewModel,
) {
  // Runs on the caller's dispatcher; only the state writes below are moved to the main dispatcher.
  // A result that is neither Success nor Failure leaves the state unchanged.
  val result = signIn.attemptFirstFactor(SignIn.AttemptFirstFactorParams.Password(password))
  if (result is ClerkResult.Success) {
    withContext(Dispatchers.Main) {
      viewModel.state.value = AuthenticationViewState.Success.SignIn(result.value)
    }
  }
  if (result is ClerkResult.Failure) {
    withContext(Dispatchers.Main) {
      viewModel.state.value = AuthenticationViewState.Error(result.getErrorMessage())
    }
  }
}
