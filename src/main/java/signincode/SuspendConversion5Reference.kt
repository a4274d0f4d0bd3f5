/*
 * Lets a plain SignIn callback stand where a suspending one is needed.
 */
package signincode

import com.dradalin.api.signin.SignIn

private class SuspendConversion5Reference(
  private val function: (SignIn) -> Unit,
) : suspend (SignIn) -> Unit {
  override suspend fun invoke(signIn: SignIn) {
    function(signIn)
  }
}
