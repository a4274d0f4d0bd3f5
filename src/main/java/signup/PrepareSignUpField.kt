package signup

import com.dradalin.ui.signup.code.SignUpCodeField
import com.dradalin.ui.signup.code.SignUpCodeViewModel

/**
 * Prepares verification for the field currently requesting a code.
 *
 * @param viewModel The code ViewModel that owns the verification state.
 * @param field The selected sign-up identifier field.
 */
suspend fun prepareSignUpField(viewModel: SignUpCodeViewModel, field: SignUpCodeField) {
  // Only forwards the field; exceptions thrown by prepare propagate to the caller.
  viewModel.prepare(field)
}
