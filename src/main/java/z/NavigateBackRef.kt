/*
 * Adapts AuthState's back navigation into a plain no-argument callback object.
 */
package z

import com.dradalin.ui.auth.AuthState

/** Calls navigateBack(). */
internal class NavigateBackRef(private val state: AuthState) : () -> Unit {
  override fun invoke() {
    state.navigateBack()
  }
}
