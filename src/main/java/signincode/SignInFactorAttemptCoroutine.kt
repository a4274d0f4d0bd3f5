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
 * @param isSecondFactor whether the code verifies the second factor.
 * @param onSuccess success callback with updated sign-in.
 * @param onError error callback with message.
 */
internal suspend fun SignInFactorAttemptCoroutine(
    factor: Factor,
    viewModel: SignInFactorCodeViewModel,
    signIn: SignIn,
    code: String,
    isSecondFactor: Boolean,
    onSuccess: (SignIn) -> Unit,
    onError: (String) -> Unit,
) {
    // Strategy strings must match exactly. Any other value, including an empty one, throws
    // IllegalStateException to the caller rather than going through onError.
    when (factor.strategy) {
        "email_code" -> {
            // Only the email and phone code paths take the second-factor flag; TOTP is always a
            // second factor and reset codes always a first one.
            viewModel.attemptHandler.attemptEmailCode(
                inProgressSignIn = signIn,
                code = code,
                isSecondFactor = isSecondFactor,
                onSuccessCallback = onSuccess,
                onErrorCallback = onError,
            )
        }
        "phone_code" -> {
            viewModel.attemptHandler.attemptFirstFactorPhoneCode(
                inProgressSignIn = signIn,
                code = code,
                isSecondFactor = isSecondFactor,
                onSuccessCallback = onSuccess,
                onErrorCallback = onError,
            )
        }
        "totp" -> {
            // TOTP and both reset-password strategies take no second-factor flag.
            viewModel.attemptHandler.attemptForTotp(
                inProgressSignIn = signIn,
                code = code,
                onSuccessCallback = onSuccess,
                onErrorCallback = onError,
            )
        }
        "reset_password_email_code" -> {
            // Reset-password codes go to their own handlers, apart from the plain email and phone
            // code attempts.
            viewModel.attemptHandler.attemptResetForEmailCode(
                inProgressSignIn = signIn,
                code = code,
                onSuccessCallback = onSuccess,
                onErrorCallback = onError,
            )
        }
        "reset_password_phone_code" -> {
            viewModel.attemptHandler.attemptResetForPhoneCode(
                inProgressSignIn = signIn,
                code = code,
                onSuccessCallback = onSuccess,
                onErrorCallback = onError,
            )
        }
        else -> throw IllegalStateException("Unsupported strategy: ${factor.strategy}")
    }
}
