// Stand-in for the client library's logger.
package com.dradalin.api.log

object ClerkLog {
  fun e(message: String) = System.err.println("ClerkLog: $message")
}
