package signincode

import com.dradalin.api.network.model.factor.Factor
import com.dradalin.api.signin.SignIn
import com.dradalin.ui.auth.AuthenticationViewState
import com.dradalin.ui.signin.code.SignInFactorCodeViewModel

/**
 * Prepares code-delivery flow for selected factor.
 * @param viewModel screen state handler.
 * @param signIn current sign-in context to use.
 * @param factor selected factor strategy.
 * @param resend whether this preparation is a resend action.
 */
internal suspend fun SignInFactorPrepareCoroutine(
    viewModel: SignInFactorCodeViewModel,
    signIn: SignIn,
    factor: Factor,
    resend: Boolean,
) {
    // Factors that need rerouting report the sign-in itself as the result.
    if (viewModel.shouldRerouteForUnsupportedFactor(signIn, factor, resend)) {
        // Rerouting skips preparation entirely, and the unchanged sign-in is published as a
        // success.
        viewModel.viewState.value = AuthenticationViewState.Success.SignIn(signIn)
        // Returning here means no prepare handler runs, so the Success state is not replaced.
        return
    }
    // Unmatched strategies, totp among them, fall through with no call and leave viewState
    // unchanged.
    when (factor.strategy) {
        "email_code" -> {
            // Failures show up as an Error view state. No success callback is passed from here.
            viewModel.prepareHandler.prepareForEmailCode(
                signIn = signIn,
                factor = factor,
                resend = resend,
                onError = { error: String ->
                    viewModel.viewState.value = AuthenticationViewState.Error(error)
                },
            )
        }
        "phone_code" -> {
            viewModel.prepareHandler.prepareForPhoneCode(
                signIn = signIn,
                factor = factor,
                resend = resend,
                onError = { error: String ->
                    viewModel.viewState.value = AuthenticationViewState.Error(error)
                },
            )
        }
        "reset_password_email_code" -> {
            // Reset-password preparation takes no resend flag, so resend is ignored for both reset
            // strategies.
            viewModel.prepareHandler.prepareForResetWithEmailCode(
                signIn = signIn,
                factor = factor,
                onError = { error: String ->
                    viewModel.viewState.value = AuthenticationViewState.Error(error)
                },
            )
        }
        "reset_password_phone_code" -> {
            viewModel.prepareHandler.prepareForResetPasswordWithPhone(
                signIn = signIn,
                factor = factor,
                onError = { error: String ->
                    viewModel.viewState.value = AuthenticationViewState.Error(error)
                },
            )
        }
    }
}
