/*
 * Exposes the auth state's navigation back to start for identifier editing as a no-argument
 * callback.
 */
package signincode

import com.dradalin.ui.auth.AuthState

private class NavigateIdentifierEditReference(
  private val authState: AuthState,
) : Function0<Unit> {
  override fun invoke() {
    authState.navigateToAuthStartForIdentifierEdit()
  }
}
