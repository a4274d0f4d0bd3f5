/*
 * Runs the email-link sign-in screen. Creating the view model starts collecting auth events and
 * sends the link at once, and a resend sends it again. When the host resumes, a sign-in found
 * complete or needing a second factor is published as a success, which the view routes on. An
 * error is shown in a snackbar and then reset to Idle.
 */
package com.dradalin.ui.signin.emaillink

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
import androidx.lifecycle.ViewModel
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dradalin.api.Clerk
import com.dradalin.api.signin.SignIn
import com.dradalin.ui.R
import com.dradalin.ui.auth.AuthState
import com.dradalin.ui.auth.AuthenticationViewState
import com.dradalin.ui.core.scaffold.ClerkThemedAuthScaffold
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import z.CollectAuthEventsLambda
import z.NavigateBackRef
import z.NavigateToIdentifierEditRef
import z.OnHostResumedRef
import z.ResetStateRef
import z.SendLinkRef
import z.ShowSnackbarLambda
import z.StartEmailLinkSignInLambda

class SignInFactorOneEmailLinkViewModel : ViewModel() {
  val state = MutableStateFlow<AuthenticationViewState>(AuthenticationViewState.Idle)

  /** The address the link goes to: the sign-in's. */
  private val email = Clerk.auth.currentSignIn?.identifier.orEmpty()

  /**
   * Both steps run in init, so the link goes out once per view model, not on each composition.
   */
  init {
    viewModelScope.launch { CollectAuthEventsLambda(this@SignInFactorOneEmailLinkViewModel)() }
    sendLink()
  }

  fun sendLink() {
    state.value = AuthenticationViewState.Loading
    // The address was read once when the view model was created, so every resend goes to that
    // address; with no sign-in then, it is empty.
    viewModelScope.launch { StartEmailLinkSignInLambda(email, this@SignInFactorOneEmailLinkViewModel)() }
  }

  /** Back in the app: a sign-in finished (or advanced) through the link meanwhile counts as done. */
  fun onHostResumed() {
    // Only COMPLETE or NEEDS_SECOND_FACTOR counts; any other status, or no sign-in, leaves the
    // state unchanged.
    Clerk.auth.currentSignIn
      ?.takeIf { it.status == SignIn.Status.COMPLETE || it.status == SignIn.Status.NEEDS_SECOND_FACTOR }
      ?.let { state.value = AuthenticationViewState.Success.SignIn(it) }
  }

  /** Clears an error once shown. */
  fun resetState() {
    // Only an Error is reset, so a success set in the meantime is not overwritten.
    if (state.value is AuthenticationViewState.Error) state.value = AuthenticationViewState.Idle
  }
}

/** "Check your email": waits for the sign-in link to be opened, then routes on. */
@Composable
fun SignInFactorOneEmailLinkView(authState: AuthState, modifier: Modifier = Modifier) {
  val viewModel: SignInFactorOneEmailLinkViewModel = viewModel()
  val state by viewModel.state.collectAsStateWithLifecycle()
  val snackbar = remember { SnackbarHostState() }
  // The sign-in is checked on every resume, which catches a link opened outside the app.
  LifecycleEventEffect(Lifecycle.Event.ON_RESUME, onEvent = OnHostResumedRef(viewModel))
  // The reset runs after the snackbar call returns. Because the state leaves Error, a later error
  // with the same message is still a change that runs this effect again.
  LaunchedEffect(state) {
    when (val current = state) {
      is AuthenticationViewState.Success.SignIn -> authState.route(current.signIn)
      is AuthenticationViewState.Error -> {
        // A null message gives the snackbar an empty text.
        ShowSnackbarLambda(snackbar, current.message.orEmpty())()
        ResetStateRef(viewModel)()
      }
      else -> Unit
    }
  }
  Box(modifier) {
    ClerkThemedAuthScaffold(
      title = stringResource(R.string.check_your_email),
      subtitle = stringResource(R.string.link_sent_to, Clerk.auth.currentSignIn?.identifier.orEmpty()),
      onBackPressed = NavigateBackRef(authState),
    ) {
      // Resends have no countdown; each tap sets Loading and sends again.
      TextButton(onClick = SendLinkRef(viewModel)) { Text(stringResource(R.string.resend_link)) }
      TextButton(onClick = NavigateToIdentifierEditRef(authState)) { Text(stringResource(R.string.edit_identifier)) }
    }
    SnackbarHost(snackbar, Modifier.align(Alignment.BottomCenter))
  }
}
