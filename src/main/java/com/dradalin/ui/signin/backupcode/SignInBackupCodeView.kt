/*
 * Asks for a backup code as the sign-in's second factor. BackupCodeViewModel verifies the trimmed
 * code against the current sign-in in a launched coroutine and exposes loading, error and success
 * states. The view routes a successful sign-in on through the auth state and links to the other
 * second-factor methods.
 */
package com.dradalin.ui.signin.backupcode

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.ViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import backupcode.BackupCodeVerifyLambda
import com.dradalin.api.Clerk
import com.dradalin.ui.R
import com.dradalin.ui.auth.AuthDestination
import com.dradalin.ui.auth.AuthState
import com.dradalin.ui.auth.AuthenticationViewState
import com.dradalin.ui.core.button.standard.ClerkButton
import com.dradalin.ui.core.dimens.verticalPadding
import com.dradalin.ui.core.input.ClerkTextField
import com.dradalin.ui.core.scaffold.ClerkThemedAuthScaffold
import com.dradalin.ui.theme.ClerkMaterialTheme
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import z.NavigateBackRef

class BackupCodeViewModel : ViewModel() {
  /** The screen's state. */
  val state = MutableStateFlow<AuthenticationViewState>(AuthenticationViewState.Idle)

  fun verify(code: String) {
    // Without a current sign-in the call returns before Loading is set, so the button does not
    // spin and nothing is sent.
    val signIn = Clerk.auth.currentSignIn ?: return
    state.value = AuthenticationViewState.Loading
    // Trimmed, so a code pasted with surrounding spaces or a newline is sent without them.
    viewModelScope.launch { BackupCodeVerifyLambda(signIn, code.trim(), this@BackupCodeViewModel) }
  }
}

/** The second factor by one of the user's backup codes. */
@Composable
fun SignInBackupCodeView(authState: AuthState, modifier: Modifier = Modifier) {
  val viewModel: BackupCodeViewModel = viewModel()
  val state by viewModel.state.collectAsStateWithLifecycle()
  // Kept only in composition, so the typed code is lost when the screen leaves composition.
  var code by remember { mutableStateOf("") }
  // Only a sign-in success routes; other states, including a sign-up success, are ignored here.
  LaunchedEffect(state) { (state as? AuthenticationViewState.Success.SignIn)?.let { authState.route(it.signIn) } }
  ClerkThemedAuthScaffold(title = stringResource(R.string.enter_backup_code), modifier = modifier, onBackPressed = NavigateBackRef(authState)) {
    ClerkTextField(fieldValue = code, onValueChanged = { code = it }, modifier = Modifier.fillMaxWidth(), fieldLabel = stringResource(R.string.backup_code))
    (state as? AuthenticationViewState.Error)?.message?.let { Text(it, color = ClerkMaterialTheme.colors.danger) }
    // The button stays disabled for whitespace-only input, which matches the trim in verify, and
    // spins while the state is Loading.
    ClerkButton(
      text = stringResource(R.string.continue_text),
      onClick = { viewModel.verify(code) },
      modifier = Modifier.fillMaxWidth().padding(vertical = verticalPadding),
      enabled = code.isNotBlank(),
      loading = state is AuthenticationViewState.Loading,
    )
    // Goes to the second-factor method list, since a backup code is only a second factor here.
    TextButton(onClick = { authState.navigateTo(AuthDestination.SignInFactorTwoUseAnotherMethod) }) { Text(stringResource(R.string.use_another_method)) }
  }
}
