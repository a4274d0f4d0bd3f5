/*
 * Exposes the view model's state reset as a no-argument function value.
 */
package z

import com.dradalin.ui.signin.emaillink.SignInFactorOneEmailLinkViewModel

/** Calls resetState(). */
internal class ResetStateRef(private val viewModel: SignInFactorOneEmailLinkViewModel) : () -> Unit {
  override fun invoke() {
    viewModel.resetState()
  }
}
