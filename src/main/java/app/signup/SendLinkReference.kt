/*
 * Wraps the view model's send-link action as a no-argument function object.
 */
package app.signup

import com.dradalin.ui.signup.emaillink.SignUpEmailLinkViewModel

class SendLinkReference(private val model: SignUpEmailLinkViewModel) : () -> Unit {
    override fun invoke() = model.sendLink()
}
