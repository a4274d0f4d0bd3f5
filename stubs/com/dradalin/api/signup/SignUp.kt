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

  sealed interface AttemptVerificationParams {
    data class EmailCode(val code: String) : AttemptVerificationParams

    data class PhoneCode(val code: String) : AttemptVerificationParams
  }
}

/** Sends a code or link to the sign-up's email address or phone number. */
suspend fun SignUp.prepareVerification(strategy: SignUp.PrepareVerificationParams.Strategy): ClerkResult<SignUp> =
  StandInService.prepareSignUpVerification(id, strategy)

/** Checks a code sent by [prepareVerification]. */
suspend fun SignUp.attemptVerification(params: SignUp.AttemptVerificationParams): ClerkResult<SignUp> =
  StandInService.attemptSignUpVerification(id, params)
