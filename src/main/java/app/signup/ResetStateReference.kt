/*
 * Wraps the view model's state reset as a no-argument function object.
 */
package app.signup

import com.dradalin.ui.signup.emaillink.SignUpEmailLinkViewModel

class ResetStateReference(private val model: SignUpEmailLinkViewModel) : () -> Unit {
    override fun invoke() = model.resetState()
}
