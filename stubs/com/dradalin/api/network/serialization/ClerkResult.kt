// Stand-in for the client library's result type (the real client isn't available here).
package com.dradalin.api.network.serialization

/** An error as the sign-in service reports it. */
data class ClerkError(val message: String?, val code: String? = null)

/** The outcome of a call to the sign-in service. */
sealed class ClerkResult<out T> {
  data class Success<out T>(val value: T) : ClerkResult<T>()

  data class Failure(val error: ClerkError?) : ClerkResult<Nothing>()

  companion object {
    internal fun failure(message: String, code: String? = null) = Failure(ClerkError(message, code))
  }
}

/** The failure's message, or a generic one when the service gave none. */
fun ClerkResult.Failure.getErrorMessage(): String = error?.message ?: "Something went wrong"

/** Same as [getErrorMessage]. */
val ClerkResult.Failure.errorMessage: String
  @JvmName("errorMessageOf") get() = getErrorMessage()
