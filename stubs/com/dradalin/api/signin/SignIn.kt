// Stand-in for the client library's sign-in attempt.
package com.dradalin.api.signin

import com.dradalin.api.network.model.factor.Factor
import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.sso.OAuthProvider
import com.dradalin.api.sso.OAuthResult
import com.dradalin.api.standin.StandInService

/** A sign-in attempt of this client, as the service last returned it. */
data class SignIn(
  val id: String,
  val status: Status,
  val identifier: String?,
  /** The ways the user may verify first, the preferred one first. */
  val supportedFirstFactors: List<Factor> = emptyList(),
  val supportedSecondFactors: List<Factor> = emptyList(),
) {
  enum class Status {
    NEEDS_IDENTIFIER,
    NEEDS_FIRST_FACTOR,
    NEEDS_SECOND_FACTOR,
    NEEDS_NEW_PASSWORD,
    NEEDS_CLIENT_TRUST,
    COMPLETE,
  }

  enum class CredentialType {
    PASSKEY,
    PASSWORD,
    GOOGLE,
  }

  sealed interface AuthenticateWithRedirectParams {
    data class OAuth(val provider: OAuthProvider) : AuthenticateWithRedirectParams
  }

  sealed interface AttemptFirstFactorParams {
    data class Password(val password: String) : AttemptFirstFactorParams

    data class EmailCode(val code: String) : AttemptFirstFactorParams

    data class PhoneCode(val code: String) : AttemptFirstFactorParams

    data class ResetPasswordEmailCode(val code: String) : AttemptFirstFactorParams

    data class ResetPasswordPhoneCode(val code: String) : AttemptFirstFactorParams
  }

  sealed interface AttemptSecondFactorParams {
    data class TOTP(val code: String) : AttemptSecondFactorParams

    data class PhoneCode(val code: String) : AttemptSecondFactorParams

    data class EmailCode(val code: String) : AttemptSecondFactorParams

    data class BackupCode(val code: String) : AttemptSecondFactorParams
  }

  companion object {
    /** Starts a sign-in for the account with that email address, phone number or username. */
    suspend fun create(identifier: String): ClerkResult<SignIn> = StandInService.createSignIn(identifier)

    /** Signs in with a credential the device holds (the stand-in's device holds at most one passkey). */
    suspend fun authenticateWithGoogleCredential(types: List<CredentialType>): ClerkResult<SignIn> =
      StandInService.signInWithDeviceCredential(types)

    /** Signs in or up through an OAuth provider's browser flow. */
    suspend fun authenticateWithRedirect(
      params: AuthenticateWithRedirectParams,
      preferEphemeralWebBrowserSession: Boolean = false,
    ): ClerkResult<OAuthResult> =
      when (params) {
        is AuthenticateWithRedirectParams.OAuth -> StandInService.authenticateWithOAuth(params.provider)
      }
  }
}

/** Sends the code of a first factor (or a password reset) to where the factor says. */
suspend fun SignIn.prepareFirstFactor(factor: Factor): ClerkResult<SignIn> = StandInService.prepareFactor(id, factor, second = false)

/** Sends the code of a second factor (or of the device check) to the user. */
suspend fun SignIn.prepareSecondFactor(factor: Factor): ClerkResult<SignIn> = StandInService.prepareFactor(id, factor, second = true)

/** Sets the new password of a sign-in that verified a reset code, and signs in. */
suspend fun SignIn.resetPassword(password: String): ClerkResult<SignIn> = StandInService.resetPassword(id, password)

suspend fun SignIn.attemptFirstFactor(params: SignIn.AttemptFirstFactorParams): ClerkResult<SignIn> =
  StandInService.attemptFirstFactor(id, params)

suspend fun SignIn.attemptSecondFactor(params: SignIn.AttemptSecondFactorParams): ClerkResult<SignIn> =
  StandInService.attemptSecondFactor(id, params)
