/*
 * Adapts a plain SignIn callback to the suspending function type, calling it directly.
 */
package signincode

import com.dradalin.api.signin.SignIn

private class SuspendConversion1Reference(
  private val function: (SignIn) -> Unit,
) : suspend (SignIn) -> Unit {
  override suspend fun invoke(signIn: SignIn) {
    function(signIn)
  }
}
