/*
 * Wraps navigation to auth start for identifier editing as a no-argument callable.
 */
package app.signup

import com.dradalin.ui.auth.AuthState

class NavigateToIdentifierEditReference(private val state: AuthState) : () -> Unit {
    override fun invoke() = state.navigateToAuthStartForIdentifierEdit()
}
