/*
 * Packages the view model's host-resume handler as a no-argument function value for callers.
 */
package z

import com.dradalin.ui.signin.emaillink.SignInFactorOneEmailLinkViewModel

/** Calls onHostResumed(). */
internal class OnHostResumedRef(private val viewModel: SignInFactorOneEmailLinkViewModel) :
  () -> Unit {
  override fun invoke() {
    viewModel.onHostResumed()
  }
}
