// Stand-in for the client library's phone number.
package com.dradalin.api.phonenumber

/** One of a user's phone numbers. */
data class PhoneNumber(val id: String, val phoneNumber: String)
