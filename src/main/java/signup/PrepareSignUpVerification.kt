package signup

import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.network.serialization.getErrorMessage
import com.dradalin.api.signup.SignUp
import com.dradalin.api.signup.prepareVerification
import com.dradalin.ui.auth.AuthenticationViewState
import com.dradalin.ui.signup.code.SignUpCodeField
import com.dradalin.ui.signup.code.SignUpCodeViewModel

/**
 * Sends a sign-up verification code for the selected identifier field.
 *
 * @param field The selected sign-up identifier field.
 * @param signUp The sign-up object to prepare verification for.
 * @param viewModel The code ViewModel that stores the resulting state.
 */
suspend fun prepareSignUpVerification(
  field: SignUpCodeField,
  signUp: SignUp,
  viewModel: SignUpCodeViewModel,
) {
  // These strategy params carry no code, only which channel to send to.
  val result =
    when (field) {
      is SignUpCodeField.Email ->
        signUp.prepareVerification(
          SignUp.PrepareVerificationParams.Strategy.EmailCode(),
        )
      is SignUpCodeField.Phone ->
        signUp.prepareVerification(
          SignUp.PrepareVerificationParams.Strategy.PhoneCode(),
        )
    }

  // Only state is written here; verification keeps its previous value on success and on failure.
  if (result is ClerkResult.Success) {
    viewModel.state.value = AuthenticationViewState.Success.SignUp(result.value)
  }
  if (result is ClerkResult.Failure) {
    viewModel.state.value = AuthenticationViewState.Error(result.getErrorMessage())
  }
}
