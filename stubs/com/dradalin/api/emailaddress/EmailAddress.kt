// Stand-in for the client library's email address.
package com.dradalin.api.emailaddress

import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.standin.StandInService

/** One of a user's email addresses. */
data class EmailAddress(val id: String, val emailAddress: String)

/** Removes the address from its user; the primary address can't be removed. */
suspend fun EmailAddress.delete(): ClerkResult<EmailAddress> = StandInService.deleteEmailAddress(id)
