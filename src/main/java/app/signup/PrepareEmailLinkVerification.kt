/*
 * Starts email-link verification for a sign-up and maps the outcome onto the view model's state.
 */
package app.signup

import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.network.serialization.getErrorMessage
import com.dradalin.api.signup.SignUp
import com.dradalin.api.signup.prepareVerification
import com.dradalin.ui.auth.AuthenticationViewState
import com.dradalin.ui.signup.emaillink.SignUpEmailLinkViewModel

/**
 * Calls [SignUp.prepareVerification] with
 * [SignUp.PrepareVerificationParams.Strategy.EmailLink], then updates the view model's state with the result.
 */
internal suspend fun SignUp.prepareEmailLinkVerification(
    viewModel: SignUpEmailLinkViewModel,
) {
    // The call suspends, so the state is written only after the request returns.
    this.prepareVerification(SignUp.PrepareVerificationParams.Strategy.EmailLink()).also { result ->
        when (result) {
            is ClerkResult.Success -> {
                // Success sets idle, not a success state; success states are set by the auth event
                // observer.
                viewModel.mutableState.value = AuthenticationViewState.Idle
            }
            is ClerkResult.Failure -> {
                // Failure surfaces the result's error message as an error state.
                viewModel.mutableState.value = AuthenticationViewState.Error(result.getErrorMessage())
            }
        }
    }
}
