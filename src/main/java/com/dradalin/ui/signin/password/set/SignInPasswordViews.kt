/*
 * Two password screens share one view model class. SignInPasswordView sends the typed password
 * through signIn and routes when the state becomes Success.SignIn. SignInSetNewPasswordView sends
 * a new password through setNewPassword and picks its next step in the callback it passes. Both
 * screens keep the typed text in remembered Compose state and read the view model's state flow.
 * They show an Error's message under the fields and put the button into its loading look while
 * Loading.
 */
package com.dradalin.ui.signin.password.set

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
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
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.lifecycle.ViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dradalin.api.Clerk
import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.network.serialization.getErrorMessage
import com.dradalin.api.signin.resetPassword
import com.dradalin.api.user.updatePassword
import com.dradalin.ui.R
import com.dradalin.ui.auth.AuthDestination
import com.dradalin.ui.auth.AuthState
import com.dradalin.ui.auth.AuthenticationViewState
import com.dradalin.ui.core.button.standard.ClerkButton
import com.dradalin.ui.core.dimens.verticalPadding
import com.dradalin.ui.core.input.ClerkTextField
import com.dradalin.ui.core.scaffold.ClerkThemedAuthScaffold
import com.dradalin.ui.theme.ClerkMaterialTheme
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import signin.attemptPasswordSignIn
import z.NavigateBackRef
import z.NavigateToIdentifierEditRef

/** Signs in with a password, and sets a new one after a reset or for the reset-password task. */
class SetPasswordViewModel : ViewModel() {
  /** The screen's state. */
  val state = MutableStateFlow<AuthenticationViewState>(AuthenticationViewState.Idle)

  /**
   * Returns without touching state when there is no current sign-in, so the tap then does nothing.
   * Otherwise the state becomes Loading, and attemptPasswordSignIn, given this view model, runs in
   * viewModelScope. The Success.SignIn that the screen routes on is not set here.
   */
  fun signIn(password: String) {
    val signIn = Clerk.auth.currentSignIn ?: return
    state.value = AuthenticationViewState.Loading
    viewModelScope.launch { attemptPasswordSignIn(signIn, password, this@SetPasswordViewModel) }
  }

  /** Sets [password] on the reset sign-in, or (for the session task) on the signed-in user; then [onUpdated]. */
  fun setNewPassword(password: String, onUpdated: () -> Unit) {
    state.value = AuthenticationViewState.Loading
    viewModelScope.launch {
      // Picks where the password goes. A current sign-in whose status is NEEDS_NEW_PASSWORD gets
      // resetPassword. Any other status, or no sign-in, falls through to the signed-in user's
      // updatePassword. With neither, result is null.
      val signIn = Clerk.auth.currentSignIn?.takeIf { it.status == com.dradalin.api.signin.SignIn.Status.NEEDS_NEW_PASSWORD }
      val result = signIn?.resetPassword(password) ?: Clerk.user?.updatePassword(password)
      // Only a Failure becomes an Error. Anything else, a null result included, resets to Idle.
      // onUpdated runs inside also, before the assignment, so it sees the state still Loading.
      state.value =
        when (result) {
          is ClerkResult.Failure -> AuthenticationViewState.Error(result.getErrorMessage())
          else -> AuthenticationViewState.Idle.also { onUpdated() }
        }
    }
  }
}

/**
 * A single password input shared by both screens: full width, with a password keyboard and masked
 * characters.
 */
@Composable
private fun PasswordField(value: String, onValueChanged: (String) -> Unit, label: String) =
  ClerkTextField(
    fieldValue = value,
    onValueChanged = onValueChanged,
    modifier = Modifier.fillMaxWidth(),
    fieldLabel = label,
    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
    visualTransformation = PasswordVisualTransformation(),
  )

/**
 * Renders nothing unless the state is an Error whose message is non-null.
 */
@Composable
private fun ErrorText(state: AuthenticationViewState) =
  (state as? AuthenticationViewState.Error)?.message?.let { Text(it, color = ClerkMaterialTheme.colors.danger) }

/** The password step of a sign-in. */
@Composable
fun SignInPasswordView(authState: AuthState, modifier: Modifier = Modifier) {
  val viewModel: SetPasswordViewModel = viewModel()
  val state by viewModel.state.collectAsStateWithLifecycle()
  // The remembered text survives recomposition but not leaving the composition, and it is kept
  // apart from the view model.
  var password by remember { mutableStateOf("") }
  LaunchedEffect(state) { (state as? AuthenticationViewState.Success.SignIn)?.let { authState.route(it.signIn) } }
  // The subtitle is the current sign-in's identifier, or none when there is no sign-in.
  ClerkThemedAuthScaffold(
    title = stringResource(R.string.enter_your_password),
    modifier = modifier,
    subtitle = Clerk.auth.currentSignIn?.identifier,
    onBackPressed = NavigateBackRef(authState),
  ) {
    PasswordField(password, { password = it }, stringResource(R.string.password))
    ErrorText(state)
    // Disabled while the field is empty, so signIn is never called with an empty password.
    ClerkButton(
      text = stringResource(R.string.continue_text),
      onClick = { viewModel.signIn(password) },
      modifier = Modifier.fillMaxWidth().padding(vertical = verticalPadding),
      enabled = password.isNotEmpty(),
      loading = state is AuthenticationViewState.Loading,
    )
    TextButton(onClick = { authState.navigateTo(AuthDestination.SignInForgotPassword) }) { Text(stringResource(R.string.forgot_password)) }
    TextButton(onClick = { authState.navigateTo(AuthDestination.SignInFactorOneUseAnotherMethod) }) { Text(stringResource(R.string.use_another_method)) }
    TextButton(onClick = NavigateToIdentifierEditRef(authState)) { Text(stringResource(R.string.edit_identifier)) }
  }
}

/** A new password, typed twice; Save sets it and the flow goes on. */
@Composable
fun SignInSetNewPasswordView(authState: AuthState, modifier: Modifier = Modifier) {
  val viewModel: SetPasswordViewModel = viewModel()
  val state by viewModel.state.collectAsStateWithLifecycle()
  var password by remember { mutableStateOf("") }
  var confirm by remember { mutableStateOf("") }
  // hasBackButton is false, so Save is the screen's only action.
  ClerkThemedAuthScaffold(title = stringResource(R.string.set_new_password), modifier = modifier, hasBackButton = false) {
    PasswordField(password, { password = it }, stringResource(R.string.new_password))
    PasswordField(confirm, { confirm = it }, stringResource(R.string.confirm_password))
    ErrorText(state)
    // Enabled only when the password is non-empty and both fields match exactly. Nothing is
    // trimmed, so "abc" and "abc " do not match.
    ClerkButton(
      text = stringResource(R.string.save),
      onClick = {
        viewModel.setNewPassword(password) {
          // Runs after a set that did not fail. A sign-in whose status has moved past
          // NEEDS_NEW_PASSWORD is routed onward. When there is no sign-in, or it still needs a new
          // password, the whole flow completes.
          Clerk.auth.currentSignIn?.takeIf { it.status != com.dradalin.api.signin.SignIn.Status.NEEDS_NEW_PASSWORD }?.let(authState::route) ?: authState.complete()
        }
      },
      modifier = Modifier.fillMaxWidth().padding(vertical = verticalPadding),
      enabled = password.isNotEmpty() && password == confirm,
      loading = state is AuthenticationViewState.Loading,
    )
  }
}
