/*
 * Passkey sign-in screen. Its state lives in a PasskeyViewModel, so it survives recomposition and
 * configuration changes. The button calls authenticate, which sets Loading and starts
 * PasskeyAuthenticationCoroutine with the view model. The composable collects the state flow. A
 * Success.SignIn passes its sign-in to authState.route, an Error shows its message above the
 * button, and Loading puts the button into its loading look.
 */
package com.dradalin.ui.signin.passkey

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.ViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import auth.flow.NavigateBackReference
import auth.flow.NavigateToIdentifierEditReference
import auth.flow.PasskeyAuthenticationCoroutine
import com.dradalin.ui.R
import com.dradalin.ui.auth.AuthState
import com.dradalin.ui.auth.AuthenticationViewState
import com.dradalin.ui.core.button.standard.ClerkButton
import com.dradalin.ui.core.dimens.verticalPadding
import com.dradalin.ui.core.scaffold.ClerkThemedAuthScaffold
import com.dradalin.ui.theme.ClerkMaterialTheme
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class PasskeyViewModel : ViewModel() {
  /** The screen's state. */
  val state = MutableStateFlow<AuthenticationViewState>(AuthenticationViewState.Idle)

  /**
   * Sets Loading before launching, so the button shows progress at once. Nothing here moves the
   * state out of Loading. The launched coroutine gets this view model and can write to state. It
   * runs in viewModelScope, so it is cancelled when the view model is cleared.
   */
  fun authenticate() {
    state.value = AuthenticationViewState.Loading
    viewModelScope.launch { PasskeyAuthenticationCoroutine(this@PasskeyViewModel)() }
  }
}

/** Signs in with a passkey the device holds. */
@Composable
fun SignInPasskeyView(authState: AuthState, modifier: Modifier = Modifier) {
  // With no key, viewModel() returns the single instance held by the current ViewModelStoreOwner,
  // so returning to this screen in the same owner reuses its state.
  val viewModel: PasskeyViewModel = viewModel()
  val state by viewModel.state.collectAsStateWithLifecycle()
  // Keyed on state, so routing runs once for each new state value and not on every recomposition.
  // Any state other than Success.SignIn does nothing.
  LaunchedEffect(state) { (state as? AuthenticationViewState.Success.SignIn)?.let { authState.route(it.signIn) } }
  ClerkThemedAuthScaffold(title = stringResource(R.string.use_your_passkey), modifier = modifier, onBackPressed = NavigateBackReference(authState)) {
    (state as? AuthenticationViewState.Error)?.message?.let { Text(it, color = ClerkMaterialTheme.colors.danger) }
    ClerkButton(
      text = stringResource(R.string.continue_with_passkey),
      onClick = viewModel::authenticate,
      modifier = Modifier.fillMaxWidth().padding(vertical = verticalPadding),
      loading = state is AuthenticationViewState.Loading,
    )
    TextButton(onClick = NavigateToIdentifierEditReference(authState)) { Text(stringResource(R.string.edit_identifier)) }
  }
}
