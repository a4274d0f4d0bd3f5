package signincode

import com.dradalin.api.network.model.factor.Factor
import com.dradalin.api.signin.SignIn
import com.dradalin.ui.signin.code.SignInFactorCodeViewModel

/**
 * Verifies entered code or token for selected first-factor strategy.
 * @param factor selected factor strategy.
 * @param viewModel screen state handler.
 * @param signIn current sign-in context to use.
 * @param code code or TOTP value entered by the user.
 * @param resend whether attempt is part of resend flow.
 * @param onSuccess success callback with updated sign-in.
 * @param onError error callback with message.
 */
internal suspend fun SignInFactorAttemptCoroutine(
    factor: Factor,
    viewModel: SignInFactorCodeViewModel,
    signIn: SignIn,
    code: String,
    resend: Boolean,
    onSuccess: (SignIn) -> Unit,
    onError: (String) -> Unit,
) {
    // Strategy strings must match exactly. Any other value, including an empty one, throws
    // IllegalStateException to the caller rather than going through onError.
    when (factor.strategy) {
        "email_code" -> {
            // Only the email and phone code paths receive the resend flag, which they take as
            // failedResend.
            viewModel.attemptHandler.attemptEmailCode(
                signIn = signIn,
                code = code,
                failedResend = resend,
                onSuccess = onSuccess,
                onError = onError,
            )
        }
        "phone_code" -> {
            viewModel.attemptHandler.attemptFirstFactorPhoneCode(
                signIn = signIn,
                code = code,
                failedResend = resend,
                onSuccess = onSuccess,
                onError = onError,
            )
        }
        "totp" -> {
            // TOTP and both reset-password strategies take no resend flag, so resend has no effect
            // for them.
            viewModel.attemptHandler.attemptForTotp(
                signIn = signIn,
                code = code,
                onSuccess = onSuccess,
                onError = onError,
            )
        }
        "reset_password_email_code" -> {
            // Reset-password codes go to their own handlers, apart from the plain email and phone
            // code attempts.
            viewModel.attemptHandler.attemptResetForEmailCode(
                signIn = signIn,
                code = code,
                onSuccess = onSuccess,
                onError = onError,
            )
        }
        "reset_password_phone_code" -> {
            viewModel.attemptHandler.attemptResetForPhoneCode(
                signIn = signIn,
                code = code,
                onSuccess = onSuccess,
                onError = onError,
            )
        }
        else -> throw IllegalStateException("Unsupported strategy: ${factor.strategy}")
    }
}
