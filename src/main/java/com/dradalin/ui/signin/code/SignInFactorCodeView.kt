/*
 * Shows code entry for one sign-in factor. The view gets a view model keyed by the factor and asks
 * for the code to be sent when the factor changes. It submits the code when the input field
 * reports completion, and a successful sign-in routes on through the auth state. A countdown gates
 * resends, and buttons lead to another method or, for a first factor, back to editing the
 * identifier.
 */
package com.dradalin.ui.signin.code

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import app.effects.CountdownLoopEffect
import com.dradalin.api.network.model.factor.Factor
import com.dradalin.ui.R
import com.dradalin.ui.core.common.StrategyKeys
import com.dradalin.ui.auth.AuthDestination
import com.dradalin.ui.auth.AuthState
import com.dradalin.ui.auth.AuthenticationViewState
import com.dradalin.ui.core.dimens.verticalPadding
import com.dradalin.ui.core.input.ClerkCodeInputField
import com.dradalin.ui.core.scaffold.ClerkThemedAuthScaffold
import com.dradalin.ui.theme.ClerkMaterialTheme
import signincode.PrepareFactorCodeLambda
import z.NavigateBackRef
import z.NavigateToIdentifierEditRef

/** Seconds before a code may be sent again. */
private const val RESEND_AFTER = 30

/**
 * Asks for the code of [factor] (sent on entry, except for an authenticator app); a right code
 * routes the sign-in on through [authState].
 */
@Composable
fun SignInFactorCodeView(authState: AuthState, factor: Factor, isSecondFactor: Boolean, modifier: Modifier = Modifier) {
  // Keyed by strategy and identifier. Two factors with the same strategy but different identifiers
  // get separate view models, while returning to the same factor reuses the earlier one and its
  // state.
  val viewModel: SignInFactorCodeViewModel = viewModel(key = "${factor.strategy}:${factor.safeIdentifier}")
  val state by viewModel.viewState.collectAsStateWithLifecycle()
  // An authenticator app sends nothing, so its countdown starts at 0. Other factors start at
  // RESEND_AFTER, because their code is sent on entry.
  val retryAfter = remember { mutableIntStateOf(if (factor.strategy == StrategyKeys.TOTP) 0 else RESEND_AFTER) }
  val code = remember { mutableStateOf("") }
  // Keyed on the factor, so the code is prepared on entry and again only when a different factor
  // is shown.
  LaunchedEffect(factor) { PrepareFactorCodeLambda(viewModel, factor, false) }
  LaunchedEffect(state) { (state as? AuthenticationViewState.Success.SignIn)?.let { authState.route(it.signIn) } }
  // Given the same counter that the resend button reads and resets.
  CountdownLoopEffect(retryAfter)
  val title =
    when {
      // Checks run in order, so a reset-password strategy keeps its title even as a second factor.
      factor.strategy.startsWith("reset_password") -> R.string.reset_password
      // Any second factor gets this title, even a phone or email code; an authenticator app gets
      // it on a first factor too.
      factor.strategy == StrategyKeys.TOTP || isSecondFactor -> R.string.two_step_verification
      // Anything left after phone falls through to the email title.
      factor.strategy == StrategyKeys.PHONE_CODE -> R.string.check_your_phone
      else -> R.string.check_your_email
    }
  ClerkThemedAuthScaffold(
    title = stringResource(title),
    modifier = modifier,
    subtitle = if (factor.strategy == StrategyKeys.TOTP) stringResource(R.string.enter_authenticator_code) else stringResource(R.string.code_sent_to, factor.safeIdentifier.orEmpty()),
    onBackPressed = NavigateBackRef(authState),
  ) {
    // Each change is stored in code, and onCompleted submits that stored value with the factor's
    // stage.
    ClerkCodeInputField(onValueChange = { code.value = it }, onCompleted = { viewModel.attempt(factor, code.value, isSecondFactor) }, modifier = Modifier.padding(vertical = verticalPadding))
    (state as? AuthenticationViewState.Error)?.message?.let { Text(it, color = ClerkMaterialTheme.colors.danger) }
    // An authenticator app gets no resend button, since it has no code to send.
    if (factor.strategy != StrategyKeys.TOTP) {
      // Enabled only at 0. Tapping sends the code again and restarts the countdown at
      // RESEND_AFTER, for example 30 seconds.
      TextButton(
        onClick = {
          viewModel.prepare(factor, resend = true)
          retryAfter.intValue = RESEND_AFTER
        },
        enabled = retryAfter.intValue == 0,
      ) {
        // Shows the remaining seconds while counting, and the plain resend label at 0.
        Text(if (retryAfter.intValue > 0) stringResource(R.string.resend_in, retryAfter.intValue) else stringResource(R.string.resend_code))
      }
    }
    // Picks the method list that matches the factor stage.
    val another = if (isSecondFactor) AuthDestination.SignInFactorTwoUseAnotherMethod else AuthDestination.SignInFactorOneUseAnotherMethod
    TextButton(onClick = { authState.navigateTo(another) }, modifier = Modifier.fillMaxWidth()) { Text(stringResource(R.string.use_another_method)) }
    // Editing the identifier is offered only for a first factor.
    if (!isSecondFactor) TextButton(onClick = NavigateToIdentifierEditRef(authState)) { Text(stringResource(R.string.edit_identifier)) }
  }
}
