/*
 * Wraps the view model's host-resumed handler as a no-argument function object.
 */
package app.signup

import com.dradalin.ui.signup.emaillink.SignUpEmailLinkViewModel

class HostResumedReference(private val model: SignUpEmailLinkViewModel) : () -> Unit {
    override fun invoke() = model.onHostResumed()
}
