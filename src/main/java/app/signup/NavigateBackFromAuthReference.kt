/*
 * Wraps the auth state's back navigation as a no-argument function object.
 */
package app.signup

import com.dradalin.ui.auth.AuthState

class NavigateBackFromAuthReference(private val state: AuthState) : () -> Unit {
    override fun invoke() = state.navigateBack()
}
