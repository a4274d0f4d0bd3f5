/*
 * Wraps a plain SignIn callback as a suspending function that never suspends.
 */
package signincode

import com.dradalin.api.signin.SignIn

private class SuspendConversion3Reference(
  private val function: (SignIn) -> Unit,
) : suspend (SignIn) -> Unit {
  override suspend fun invoke(signIn: SignIn) {
    function(signIn)
  }
}
