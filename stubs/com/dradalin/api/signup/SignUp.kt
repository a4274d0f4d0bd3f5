// Stand-in for the client library's sign-up attempt.
package com.dradalin.api.signup

import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.standin.StandInService

/** A sign-up attempt of this client, as the service last returned it. */
data class SignUp(
  val id: String,
  val status: Status,
  val emailAddress: String?,
  val phoneNumber: String?,
  /** The required fields not given yet ("email_address", "phone_number", "password", "username", "first_name", "last_name"). */
  val missingFields: List<String> = emptyList(),
  /** The given identifiers not verified yet ("email_address", "phone_number"). */
  val unverifiedFields: List<String> = emptyList(),
) {
  enum class Status {
    MISSING_REQUIREMENTS,
    COMPLETE,
    ABANDONED,
  }

  sealed interface PrepareVerificationParams {
    sealed class Strategy : PrepareVerificationParams {
      class EmailLink : Strategy()

      class EmailCode : Strategy()

      class PhoneCode : Strategy()
    }
  }

  companion object {
    /** Starts a sign-up with the given identifier(s) and password. */
    suspend fun create(emailAddress: String? = null, phoneNumber: String? = null, password: String? = null): ClerkResult<SignUp> =
      StandInService.createSignUp(emailAddress, phoneNumber, password)
  }

  /** The fields a sign-up update may give; null leaves a field as it is. */
  data class UpdateParams(
    val password: String? = null,
    val username: String? = null,
    val phoneNumber: String? = null,
    val firstName: String? = null,
    val lastName: String? = null,
  )

  sealed interface AttemptVerificationParams {
    data class EmailCode(val code: String) : AttemptVerificationParams

    data class PhoneCode(val code: String) : AttemptVerificationParams
  }
}

/** Gives the sign-up more of its fields; it completes once nothing is missing or unverified. */
suspend fun SignUp.update(params: SignUp.UpdateParams): ClerkResult<SignUp> = StandInService.updateSignUp(id, params)

/** Sends a code or link to the sign-up's email address or phone number. */
suspend fun SignUp.prepareVerification(strategy: SignUp.PrepareVerificationParams.Strategy): ClerkResult<SignUp> =
  StandInService.prepareSignUpVerification(id, strategy)

/** Checks a code sent by [prepareVerification]. */
suspend fun SignUp.attemptVerification(params: SignUp.AttemptVerificationParams): ClerkResult<SignUp> =
  StandInService.attemptSignUpVerification(id, params)
