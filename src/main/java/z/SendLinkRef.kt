package z

import com.dradalin.ui.signin.emaillink.SignInFactorOneEmailLinkViewModel

/** Calls sendLink() on the view model. */
internal class SendLinkRef(private val viewModel: SignInFactorOneEmailLinkViewModel) : () -> Unit {
  /**
   * Non-suspend counterpart of SendLinkLambda; both call the same sendLink().
   */
  override fun invoke() {
    viewModel.sendLink()
  }
}
