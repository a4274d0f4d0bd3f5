/*
 * Listens to global authentication events for as long as this composable stays composed. It turns
 * sign-up and sign-in results into success states on the email-link view model and ignores all
 * other events.
 */
package app.signup

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import com.dradalin.api.Clerk
import com.dradalin.api.auth.AuthEvent
import com.dradalin.api.signup.SignUp
import com.dradalin.ui.auth.AuthenticationViewState
import com.dradalin.ui.signup.emaillink.SignUpEmailLinkViewModel
import kotlinx.coroutines.flow.collectLatest

@Composable
fun AuthEventObserver(viewModel: SignUpEmailLinkViewModel) {

    // Keyed on the view model, so collection restarts only when a different model is passed.
    LaunchedEffect(viewModel) {
        Clerk.auth.events.collectLatest { event ->
            when (event) {
                is AuthEvent.SignUpStarted -> {
                    // A started sign-up counts as success only while it still has missing
                    // requirements.
                    if (event.signUp.status == SignUp.Status.MISSING_REQUIREMENTS) {
                        viewModel.mutableState.value = AuthenticationViewState.Success.SignUp(event.signUp)
                    }
                }
                is AuthEvent.SignUpCompleted -> {
                    viewModel.mutableState.value = AuthenticationViewState.Success.SignUp(event.signUp)
                }
                is AuthEvent.SignInCompleted -> {
                    viewModel.mutableState.value = AuthenticationViewState.Success.SignIn(event.signIn)
                }
                else -> Unit
            }
        }
    }
}
