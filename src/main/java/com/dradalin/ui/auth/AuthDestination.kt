package com.dradalin.ui.auth

import androidx.navigation3.runtime.NavKey
import com.dradalin.api.signin.SignIn
import com.dradalin.api.signup.SignUp
import kotlinx.serialization.Serializable

/** What an auth screen shows while it works and once it is done. */
sealed interface AuthenticationViewState {
  data object Idle : AuthenticationViewState

  data object Loading : AuthenticationViewState

  data class Error(val message: String?) : AuthenticationViewState

  sealed interface Success : AuthenticationViewState {
    data class SignIn(val signIn: com.dradalin.api.signin.SignIn) : Success

    data class SignUp(val signUp: com.dradalin.api.signup.SignUp) : Success
  }
}

/** The state of a code the user types to verify an identifier. */
sealed interface VerificationUiState {
  data object Idle : VerificationUiState

  data object Verifying : VerificationUiState

  data object Verified : VerificationUiState

  data class Error(val message: String) : VerificationUiState
}

/** The screens of the auth flow. */
@Serializable
sealed interface AuthDestination : NavKey {
  @Serializable data object AuthStart : AuthDestination

  /** Verify the sign-in with [strategy] (such as "password" or "email_code"), sent to [safeIdentifier]. */
  @Serializable data class SignInFactorOne(val strategy: String, val safeIdentifier: String? = null) : AuthDestination

  @Serializable data object SignInFactorOneUseAnotherMethod : AuthDestination

  @Serializable data class SignInFactorTwo(val strategy: String, val safeIdentifier: String? = null) : AuthDestination

  @Serializable data object SignInFactorTwoUseAnotherMethod : AuthDestination

  @Serializable data object SignInForgotPassword : AuthDestination

  @Serializable data object SignInSetNewPassword : AuthDestination

  /** Trust this device with the second-factor [strategy] sent to [safeIdentifier]. */
  @Serializable data class SignInClientTrust(val strategy: String, val safeIdentifier: String? = null) : AuthDestination

  @Serializable data object SignInGetHelp : AuthDestination

  /** Enter the code sent to the sign-up's [field] ("email_address" or "phone_number"). */
  @Serializable data class SignUpCode(val field: String) : AuthDestination

  /** Give the sign-up's missing [field]. */
  @Serializable data class SignUpCollectField(val field: String) : AuthDestination

  @Serializable data object SignUpCompleteProfile : AuthDestination

  @Serializable data object SignUpEmailLink : AuthDestination

  @Serializable data object SessionTaskMfa : AuthDestination

  @Serializable data object SessionTaskChooseOrganization : AuthDestination

  @Serializable data object SessionTaskCreateOrganization : AuthDestination

  @Serializable data object SessionTaskResetPassword : AuthDestination
}

/** The screen a sign-in's status asks for; null once it is complete. */
internal fun destinationFor(signIn: SignIn): AuthDestination? =
  when (signIn.status) {
    SignIn.Status.NEEDS_IDENTIFIER -> AuthDestination.AuthStart
    SignIn.Status.NEEDS_FIRST_FACTOR ->
      signIn.supportedFirstFactors.firstOrNull()?.let { AuthDestination.SignInFactorOne(it.strategy, it.safeIdentifier) } ?: AuthDestination.SignInGetHelp
    SignIn.Status.NEEDS_SECOND_FACTOR ->
      signIn.supportedSecondFactors.firstOrNull()?.let { AuthDestination.SignInFactorTwo(it.strategy, it.safeIdentifier) } ?: AuthDestination.SignInGetHelp
    SignIn.Status.NEEDS_NEW_PASSWORD -> AuthDestination.SignInSetNewPassword
    SignIn.Status.NEEDS_CLIENT_TRUST ->
      signIn.supportedSecondFactors.firstOrNull()?.let { AuthDestination.SignInClientTrust(it.strategy, it.safeIdentifier) } ?: AuthDestination.SignInGetHelp
    SignIn.Status.COMPLETE -> null
  }

/** The screen a sign-up's state asks for; null once it is complete. */
internal fun destinationFor(signUp: SignUp, emailLink: Boolean = false): AuthDestination? {
  val identifiers = listOf("email_address", "phone_number", "password", "username")
  return when {
    signUp.status == SignUp.Status.COMPLETE -> null
    signUp.missingFields.any { it in identifiers } -> AuthDestination.SignUpCollectField(signUp.missingFields.first { it in identifiers })
    "email_address" in signUp.unverifiedFields -> if (emailLink) AuthDestination.SignUpEmailLink else AuthDestination.SignUpCode("email_address")
    "phone_number" in signUp.unverifiedFields -> AuthDestination.SignUpCode("phone_number")
    signUp.missingFields.isNotEmpty() -> AuthDestination.SignUpCompleteProfile
    else -> null
  }
}
