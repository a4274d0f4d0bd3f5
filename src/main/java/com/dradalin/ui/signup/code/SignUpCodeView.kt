/*
 * Code-entry screen that verifies a sign-up's email address or phone number, chosen by
 * SignUpCodeField. The view model holds two flows: verification for the code's own progress and
 * error, and state for routing once the sign-up reaches Success.SignUp. prepareSignUpField runs
 * once per field when the screen enters. A RESEND_AFTER countdown gates the resend button, which
 * restarts the count and calls prepare again. Completing the code input calls verify with the
 * latest typed code.
 */
package com.dradalin.ui.signup.code

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.ViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import app.effects.CountdownLoopEffect
import com.dradalin.api.Clerk
import com.dradalin.ui.R
import com.dradalin.ui.auth.AuthState
import com.dradalin.ui.auth.AuthenticationViewState
import com.dradalin.ui.auth.VerificationUiState
import com.dradalin.ui.core.dimens.verticalPadding
import com.dradalin.ui.core.input.ClerkCodeInputField
import com.dradalin.ui.core.scaffold.ClerkThemedAuthScaffold
import com.dradalin.ui.theme.ClerkMaterialTheme
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import signup.SignUpIdentifierEditNavigation
import signup.attemptSignUpVerification
import signup.prepareSignUpField
import signup.prepareSignUpVerification

/** The sign-up identifier a code verifies. */
sealed interface SignUpCodeField {
  data object Email : SignUpCodeField

  data object Phone : SignUpCodeField
}

class SignUpCodeViewModel : ViewModel() {
  /** The code's verification state. */
  val verification = MutableStateFlow<VerificationUiState>(VerificationUiState.Idle)

  /** The sign-up's state, for routing. */
  val state = MutableStateFlow<AuthenticationViewState>(AuthenticationViewState.Idle)

  /** Sends a code to the field's address. */
  suspend fun prepare(field: SignUpCodeField) {
    // Does nothing when there is no current sign-up. It suspends, so the caller's scope owns the
    // request. Here that is the screen's coroutine scope.
    Clerk.client.signUp?.let { prepareSignUpVerification(field, it, this) }
  }

  /**
   * Returns with no state change when there is no sign-up. Otherwise it marks Verifying and passes
   * field, sign-up, code and this view model to attemptSignUpVerification in viewModelScope.
   */
  fun verify(field: SignUpCodeField, code: String) {
    val signUp = Clerk.client.signUp ?: return
    verification.value = VerificationUiState.Verifying
    viewModelScope.launch { attemptSignUpVerification(field, signUp, code, this@SignUpCodeViewModel) }
  }
}

/** Seconds before a code may be sent again. */
private const val RESEND_AFTER = 30

/** Asks for the code sent to the sign-up's email address or phone number. */
@Composable
fun SignUpCodeView(authState: AuthState, field: SignUpCodeField, modifier: Modifier = Modifier) {
  // Keyed by field.toString(), which is "Email" or "Phone" for these data objects. The two screens
  // in one owner therefore get separate view models and do not share state.
  val viewModel: SignUpCodeViewModel = viewModel(key = field.toString())
  val verification by viewModel.verification.collectAsStateWithLifecycle()
  val state by viewModel.state.collectAsStateWithLifecycle()
  // Starts at RESEND_AFTER on first composition, so resend stays disabled until the value reaches
  // 0. CountdownLoopEffect gets this holder.
  val retryAfter = remember { mutableIntStateOf(RESEND_AFTER) }
  val scope = rememberCoroutineScope()
  // Kept as a state object rather than a delegate, so the onCompleted lambda reads code.value when
  // it runs and gets the latest text.
  val code = remember { mutableStateOf("") }
  // Keyed on field, so it runs again only if the same screen is shown for the other field.
  LaunchedEffect(field) { prepareSignUpField(viewModel, field) }
  LaunchedEffect(state) { (state as? AuthenticationViewState.Success.SignUp)?.let { authState.route(it.signUp) } }
  CountdownLoopEffect(retryAfter)
  val signUp = Clerk.client.signUp
  // Email shows the sign-up's email address, and any other field shows its phone number. A missing
  // sign-up or address gives an empty string in the subtitle.
  val address = if (field == SignUpCodeField.Email) signUp?.emailAddress else signUp?.phoneNumber
  ClerkThemedAuthScaffold(
    title = stringResource(if (field == SignUpCodeField.Email) R.string.check_your_email else R.string.check_your_phone),
    modifier = modifier,
    subtitle = stringResource(R.string.code_sent_to, address.orEmpty()),
    onBackPressed = { authState.navigateBack() },
  ) {
    ClerkCodeInputField(onValueChange = { code.value = it }, onCompleted = { viewModel.verify(field, code.value) }, modifier = Modifier.padding(vertical = verticalPadding))
    (verification as? VerificationUiState.Error)?.message?.let { Text(it, color = ClerkMaterialTheme.colors.danger) }
    // Resets the count to RESEND_AFTER before launching prepare, so the button disables at once.
    // It is launched in the composition's scope, so the request is cancelled if the screen leaves
    // composition.
    TextButton(
      onClick = {
        retryAfter.intValue = RESEND_AFTER
        scope.launch { viewModel.prepare(field) }
      },
      enabled = retryAfter.intValue == 0,
    ) {
      // Shows the remaining seconds while the count is above zero, and the plain resend label at
      // zero, the same condition that enables the button.
      Text(if (retryAfter.intValue > 0) stringResource(R.string.resend_in, retryAfter.intValue) else stringResource(R.string.resend_code))
    }
    TextButton(onClick = SignUpIdentifierEditNavigation(authState)) { Text(stringResource(R.string.edit_identifier)) }
  }
}
