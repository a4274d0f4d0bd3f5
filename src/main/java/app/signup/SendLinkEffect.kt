/*
 * Sends the link once when first composed, and again only if a different view model is passed.
 */
package app.signup

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import com.dradalin.ui.signup.emaillink.SignUpEmailLinkViewModel

@Composable
fun SendLinkEffect(viewModel: SignUpEmailLinkViewModel) {
    LaunchedEffect(viewModel) { viewModel.sendLink() }
}
