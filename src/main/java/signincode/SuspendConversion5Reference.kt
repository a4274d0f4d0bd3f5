package signincode

import com.dradalin.api.signin.SignIn

private class SuspendConversion5Reference(
  private val function: (SignIn) -> Unit,
) : suspend (SignIn) -> Unit {
  /**
   * Suspend adapter for a plain SignIn callback, passing the argument through.
   */
  override suspend fun invoke(p1: SignIn) {
    function(p1)
  }
}
