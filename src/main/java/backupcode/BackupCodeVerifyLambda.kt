/*
 * Submits a backup code as the sign-in second factor and writes the outcome into the view model's
 * state. This overwrites whatever state it held before: a sign-in success carrying the returned
 * value, or an error message.
 */
package backupcode

import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.network.serialization.getErrorMessage
import com.dradalin.api.signin.SignIn
import com.dradalin.api.signin.SignIn.AttemptSecondFactorParams.BackupCode
import com.dradalin.api.signin.attemptSecondFactor
import com.dradalin.ui.auth.AuthenticationViewState
import com.dradalin.ui.signin.backupcode.BackupCodeViewModel

internal suspend fun BackupCodeVerifyLambda(
  signIn: SignIn,
  code: String,
  viewModel: BackupCodeViewModel,
) {
  val result = signIn.attemptSecondFactor(BackupCode(code))

  if (result is ClerkResult.Success) {
    viewModel.state.value = AuthenticationViewState.Success.SignIn(result.value)
  }

  // A result matching neither branch leaves the state untouched.
  if (result is ClerkResult.Failure) {
    viewModel.state.value = AuthenticationViewState.Error(result.getErrorMessage())
  }
}
