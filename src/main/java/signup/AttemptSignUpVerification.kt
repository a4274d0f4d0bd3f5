package signup

import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.network.serialization.getErrorMessage
import com.dradalin.api.signup.SignUp
import com.dradalin.api.signup.attemptVerification
import com.dradalin.ui.auth.AuthenticationViewState
import com.dradalin.ui.auth.VerificationUiState
import com.dradalin.ui.signup.code.SignUpCodeField
import com.dradalin.ui.signup.code.SignUpCodeViewModel

/**
 * Attempts sign-up verification with the field-specific strategy.
 *
 * @param field The selected sign-up identifier field.
 * @param signUp The sign-up to verify.
 * @param code The verification code supplied by the user.
 * @param viewModel The code ViewModel that stores the result.
 */
internal suspend fun attemptSignUpVerification(
  field: SignUpCodeField,
  signUp: SignUp,
  code: String,
  viewModel: SignUpCodeViewModel,
) {
  // The when must cover every field type to yield a result, so a new field type needs its own
  // branch here.
  val result =
    when (field) {
      is SignUpCodeField.Email ->
        signUp.attemptVerification(
          SignUp.AttemptVerificationParams.EmailCode(code),
        )
      is SignUpCodeField.Phone ->
        signUp.attemptVerification(
          SignUp.AttemptVerificationParams.PhoneCode(code),
        )
    }

  // Unlike the password sign-in, these writes stay on the caller's dispatcher.
  if (result is ClerkResult.Success) {
    viewModel.verification.value = VerificationUiState.Verified
    viewModel.state.value = AuthenticationViewState.Success.SignUp(result.value)
  }
  if (result is ClerkResult.Failure) {
    // On failure, both targets get the same error message.
    viewModel.verification.value = VerificationUiState.Error(result.getErrorMessage())
    viewModel.state.value = AuthenticationViewState.Error(result.getErrorMessage())
  }
}
