package signup

import com.dradalin.ui.auth.AuthState

/**
 * Navigates back to identifier entry when the user edits the pending identifier.
 *
 * @property state The authentication state to navigate.
 */
internal class SignUpIdentifierEditNavigation(
  private val state: AuthState
) : () -> Unit {

  /**
   * Implementing () -> Unit lets this object be passed as a plain callback.
   */
  override fun invoke() {
    state.navigateToAuthStartForIdentifierEdit()
  }
}
