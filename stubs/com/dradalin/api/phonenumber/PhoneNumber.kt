// Stand-in for the client library's phone number.
package com.dradalin.api.phonenumber

import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.standin.StandInService
import com.dradalin.api.standin.StandInService.cast

/** One of a user's phone numbers. */
data class PhoneNumber(val id: String, val phoneNumber: String, val verified: Boolean = false, val reservedForSecondFactor: Boolean = false)

/** Makes the number the SMS second factor (or stops that); returns backup codes when it is the user's first. */
suspend fun PhoneNumber.setReservedForSecondFactor(reserved: Boolean = true): ClerkResult<List<String>?> =
  StandInService.reservePhoneForMfa(id, reserved)

/** Sends a verification code to the number. */
suspend fun PhoneNumber.prepareVerification(): ClerkResult<PhoneNumber> = StandInService.prepareIdentification(id).cast()

/** Verifies the number with the code sent by [prepareVerification]. */
suspend fun PhoneNumber.attemptVerification(code: String): ClerkResult<PhoneNumber> = StandInService.attemptIdentification(id, code).cast()

suspend fun PhoneNumber.delete(): ClerkResult<PhoneNumber> = StandInService.deletePhoneNumber(id)
