/*
 * Email-link sign-up screen made of effects that each receive the SignUpEmailLinkViewModel: an
 * auth event observer, a link-sending effect and a handler run on resume. The view model's state
 * flow drives the rest. A Success goes to onVerified, and an Error goes to ShowSnackbarEffect,
 * whose snackbar sits at the bottom of the screen over the scaffold.
 */
package com.dradalin.ui.signup.emaillink

import androidx.compose.foundation.layout.Box
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import app.signup.AuthEventObserver
import app.signup.HostResumedReference
import app.signup.ResetStateReference
import app.signup.SendLinkEffect
import app.signup.SendLinkReference
import app.signup.ShowSnackbarEffect
import com.dradalin.ui.R
import com.dradalin.ui.auth.AuthenticationViewState
import com.dradalin.ui.core.scaffold.ClerkThemedAuthScaffold

/**
 * "Check your email": sends the sign-up's verification link on entry and waits for it to be
 * opened; [onVerified] gets the sign-up (or sign-in) it completed.
 */
@Composable
fun SignUpEmailLinkView(
  email: String,
  onBackClick: () -> Unit,
  modifier: Modifier = Modifier,
  onEditIdentifier: () -> Unit = onBackClick,
  onVerified: (AuthenticationViewState.Success) -> Unit = {},
) {
  val viewModel: SignUpEmailLinkViewModel = viewModel()
  val state by viewModel.state.collectAsStateWithLifecycle()
  val snackbar = remember { SnackbarHostState() }
  AuthEventObserver(viewModel)
  SendLinkEffect(viewModel)
  // HostResumedReference runs on each ON_RESUME of the current lifecycle owner, not only the
  // first.
  LifecycleEventEffect(Lifecycle.Event.ON_RESUME, onEvent = HostResumedReference(viewModel))
  // Keyed on state, so onVerified is called once for each new Success value, not on every
  // recomposition.
  LaunchedEffect(state) { (state as? AuthenticationViewState.Success)?.let(onVerified) }
  Box(modifier) {
    ClerkThemedAuthScaffold(title = stringResource(R.string.check_your_email), subtitle = stringResource(R.string.link_sent_to, email), onBackPressed = onBackClick) {
      // The view model's state is reset first, then the link is sent again.
      TextButton(
        onClick = {
          ResetStateReference(viewModel)()
          SendLinkReference(viewModel)()
        },
      ) {
        Text(stringResource(R.string.resend_link))
      }
      TextButton(onClick = onEditIdentifier) { Text(stringResource(R.string.edit_identifier)) }
    }
    (state as? AuthenticationViewState.Error)?.let { ShowSnackbarEffect(snackbar, it.message ?: stringResource(R.string.link_not_sent)) }
    // Placed inside the Box and aligned to its bottom centre, so snackbars draw over the scaffold.
    SnackbarHost(snackbar, Modifier.align(Alignment.BottomCenter))
  }
}
