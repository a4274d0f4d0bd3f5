// Stand-in for the client library's sign-in factor.
package com.dradalin.api.network.model.factor

/** A way to verify a sign-in, such as "email_code" or "totp", with where its code goes (masked). */
data class Factor(val strategy: String, val safeIdentifier: String? = null)
