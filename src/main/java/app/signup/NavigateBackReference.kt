/*
 * Exposes the auth state's back navigation as a callable with no arguments.
 */
package app.signup

import com.dradalin.ui.auth.AuthState

class NavigateBackReference(private val state: AuthState) : () -> Unit {
    override fun invoke() = state.navigateBack()
}
