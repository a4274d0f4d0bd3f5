/*
 * Shows the sign-in's other ways to continue. AlternativeMethodsViewModel runs an OAuth sign-in
 * and publishes loading, error and success states. oauthViewModel obtains that view model and
 * routes a successful sign-in or sign-up through the auth state. SignInAlternativeMethodsView
 * lists the OAuth providers for a first factor only, then the sign-in's supported factors, each as
 * a button. A factor button is labelled by its strategy and navigates to a first- or second-factor
 * destination built from that factor.
 */
package com.dradalin.ui.signin.alternativemethods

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
import com.dradalin.api.Clerk
import com.dradalin.api.network.model.factor.Factor
import com.dradalin.api.sso.OAuthProvider
import com.dradalin.ui.R
import com.dradalin.ui.core.common.StrategyKeys
import com.dradalin.ui.auth.AuthDestination
import com.dradalin.ui.auth.AuthState
import com.dradalin.ui.auth.AuthenticationViewState
import com.dradalin.ui.core.button.standard.ClerkButton
import com.dradalin.ui.core.button.standard.ClerkButtonConfiguration
import com.dradalin.ui.core.button.standard.ClerkButtonDefaults
import com.dradalin.ui.core.dimens.spacingSmall
import com.dradalin.ui.core.scaffold.ClerkThemedAuthScaffold
import com.dradalin.ui.theme.ClerkMaterialTheme
import garsatro.AuthenticateWithOAuthLambda
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import z.NavigateBackRef

class AlternativeMethodsViewModel : ViewModel() {
  /** The screen's state. */
  val state = MutableStateFlow<AuthenticationViewState>(AuthenticationViewState.Idle)

  /**
   * preferEphemeralWebBrowserSession is passed through unchanged; this screen calls the method
   * with the default false.
   */
  fun authenticateWithOAuth(provider: OAuthProvider, preferEphemeralWebBrowserSession: Boolean = false) {
    // Loading is set before the launch, so the state changes as soon as the button is tapped.
    state.value = AuthenticationViewState.Loading
    viewModelScope.launch { AuthenticateWithOAuthLambda(provider, preferEphemeralWebBrowserSession, this@AlternativeMethodsViewModel) }
  }
}

/** The sign-in's other factors (each opens its screen) and, for a first factor, the OAuth providers. */
@Composable
fun SignInAlternativeMethodsView(authState: AuthState, isSecondFactor: Boolean, modifier: Modifier = Modifier) {
  // Obtained through oauthViewModel, so a successful OAuth result is routed on while this screen
  // is composed.
  val viewModel = oauthViewModel(authState)
  val state by viewModel.state.collectAsStateWithLifecycle()
  // With no current sign-in both factor lists are empty, leaving only the OAuth buttons (for a
  // first factor) and Get help.
  val signIn = Clerk.auth.currentSignIn
  // Any strategy starting with reset_password is dropped, so password-reset factors get no button
  // here.
  val factors = (if (isSecondFactor) signIn?.supportedSecondFactors else signIn?.supportedFirstFactors).orEmpty().filterNot { it.strategy.startsWith("reset_password") }
  ClerkThemedAuthScaffold(title = stringResource(R.string.use_another_method), modifier = modifier, onBackPressed = NavigateBackRef(authState)) {
    (state as? AuthenticationViewState.Error)?.message?.let { Text(it, color = ClerkMaterialTheme.colors.danger) }
    // One secondary style is computed once and shared by every provider and factor button.
    val secondary = ClerkButtonDefaults.configuration(ClerkButtonConfiguration.ButtonStyle.Secondary)
    // OAuth is offered only for a first factor; a second factor lists just the sign-in's factors.
    if (!isSecondFactor) {
      Clerk.enabledOAuthProviders.forEach { provider ->
        val name = provider.name.lowercase().replaceFirstChar(Char::uppercase)
        ClerkButton(stringResource(R.string.continue_with, name), { viewModel.authenticateWithOAuth(provider) }, Modifier.fillMaxWidth().padding(top = spacingSmall), configuration = secondary)
      }
    }
    // Factors keep the sign-in's order, one button each.
    factors.forEach { factor ->
      ClerkButton(factor.label(), { authState.navigateTo(factor.destination(isSecondFactor)) }, Modifier.fillMaxWidth().padding(top = spacingSmall), configuration = secondary)
    }
    // Shown in both stages, whatever factors exist.
    TextButton(onClick = { authState.navigateTo(AuthDestination.SignInGetHelp) }) { Text(stringResource(R.string.get_help)) }
  }
}

/** The view model that signs in with an OAuth provider; its sign-in or sign-up routes on through [authState]. */
@Composable
internal fun oauthViewModel(authState: AuthState): AlternativeMethodsViewModel {
  val viewModel: AlternativeMethodsViewModel = viewModel()
  val state by viewModel.state.collectAsStateWithLifecycle()
  // Keyed on the state, so each new success routes once; idle, loading and error states do nothing
  // here.
  LaunchedEffect(state) {
    when (val done = state) {
      is AuthenticationViewState.Success.SignIn -> authState.route(done.signIn)
      is AuthenticationViewState.Success.SignUp -> authState.route(done.signUp)
      else -> Unit
    }
  }
  return viewModel
}

/**
 * The strategy and identifier travel in the destination, so the next screen knows which factor to
 * use.
 */
private fun Factor.destination(isSecondFactor: Boolean) =
  if (isSecondFactor) AuthDestination.SignInFactorTwo(strategy, safeIdentifier) else AuthDestination.SignInFactorOne(strategy, safeIdentifier)

/**
 * Known strategies get a fixed label. Every other strategy is labelled as a code sent to the
 * factor's identifier, which is empty when the identifier is null.
 */
@Composable
private fun Factor.label(): String =
  when (strategy) {
    StrategyKeys.PASSWORD -> stringResource(R.string.sign_in_with_password)
    StrategyKeys.PASSKEY -> stringResource(R.string.continue_with_passkey)
    StrategyKeys.TOTP -> stringResource(R.string.authenticator_application)
    StrategyKeys.BACKUP_CODE -> stringResource(R.string.backup_code)
    // An email link names where the link goes, using the same empty fallback for a null
    // identifier.
    StrategyKeys.EMAIL_LINK -> stringResource(R.string.send_link_to, safeIdentifier.orEmpty())
    else -> stringResource(R.string.send_code_to, safeIdentifier.orEmpty())
  }
