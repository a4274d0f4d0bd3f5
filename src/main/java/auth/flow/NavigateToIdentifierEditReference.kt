/*
 * Lets the identifier-edit navigation on AuthState be passed as a no-argument function value.
 */
package auth.flow

import com.dradalin.ui.auth.AuthState

// Function reference to AuthState.navigateToAuthStartForIdentifierEdit.
internal class NavigateToIdentifierEditReference(
  private val authState: AuthState,
) : () -> Unit {
  override fun invoke() = authState.navigateToAuthStartForIdentifierEdit()
}
