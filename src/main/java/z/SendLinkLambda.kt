/*
 * Wraps sendLink as a suspending callback, so it must run inside a coroutine.
 */
package z

import com.dradalin.ui.signin.emaillink.SignInFactorOneEmailLinkViewModel

/** Calls sendLink(). */
internal class SendLinkLambda(private val viewModel: SignInFactorOneEmailLinkViewModel) :
  suspend () -> Unit {
  override suspend fun invoke() {
    viewModel.sendLink()
  }
}
