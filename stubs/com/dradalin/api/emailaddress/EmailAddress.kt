// Stand-in for the client library's email address.
package com.dradalin.api.emailaddress

import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.standin.StandInService
import com.dradalin.api.standin.StandInService.cast

/** One of a user's email addresses. */
data class EmailAddress(val id: String, val emailAddress: String, val verified: Boolean = false)

/** Sends a verification code to the address. */
suspend fun EmailAddress.prepareVerification(): ClerkResult<EmailAddress> = StandInService.prepareIdentification(id).cast()

/** Verifies the address with the code sent by [prepareVerification]. */
suspend fun EmailAddress.attemptVerification(code: String): ClerkResult<EmailAddress> =
  StandInService.attemptIdentification(id, code).cast()

/** Removes the address from its user; the primary address can't be removed. */
suspend fun EmailAddress.delete(): ClerkResult<EmailAddress> = StandInService.deleteEmailAddress(id)
