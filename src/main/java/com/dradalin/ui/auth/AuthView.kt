/*
 * Hosts the whole auth flow as a navigation display over one back stack that starts at the start
 * screen. A single AuthState wraps that stack and is handed to every screen, which move forward
 * through its route, navigateTo and complete methods. Effects tied to composition record
 * telemetry, apply the identifier settings and watch the logo once. They also re-route whenever
 * the session or its first task changes, and retry an in-progress attempt each time the lifecycle
 * resumes. The entry provider turns each destination key into a screen; factor keys choose a view
 * by strategy string. The start view creates a sign-in from the typed identifier and falls back to
 * a sign-up when that identifier isn't found.
 */
package com.dradalin.ui.auth

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation3.runtime.entryProvider
import androidx.navigation3.runtime.rememberNavBackStack
import androidx.navigation3.ui.NavDisplay
import app.auth.RecordViewAppearedTelemetry
import app.auth.ResumeAuthAttempt
import app.auth.SessionTaskRouter
import app.effects.BooleanStateObserverEffect
import app.effects.FocusRequestEffect
import auth.applyIdentifierConfig
import auth.observeOrganizationLogo
import com.dradalin.api.Clerk
import com.dradalin.api.network.model.factor.Factor
import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.network.serialization.getErrorMessage
import com.dradalin.api.signin.SignIn
import com.dradalin.api.signup.SignUp
import com.dradalin.api.ui.ClerkTheme
import com.dradalin.ui.R
import com.dradalin.ui.core.common.StrategyKeys
import com.dradalin.ui.core.avatar.OrganizationLogo
import com.dradalin.ui.core.badge.LastUsedAuthBadgeOverlay
import com.dradalin.ui.core.button.standard.ClerkButton
import com.dradalin.ui.core.composition.LocalTelemetryCollector
import com.dradalin.ui.core.composition.TelemetryProvider
import com.dradalin.ui.core.dimens.verticalPadding
import com.dradalin.ui.core.input.ClerkPhoneNumberField
import com.dradalin.ui.core.input.ClerkTextField
import com.dradalin.ui.core.navigation.rememberEntryDecorators
import com.dradalin.ui.core.scaffold.ClerkThemedAuthScaffold
import com.dradalin.ui.organizationlist.OrganizationAccountListView
import com.dradalin.ui.sessiontask.mfa.SessionTaskMfaView
import com.dradalin.ui.sessiontask.organization.SessionTaskCreateOrganizationView
import com.dradalin.ui.signin.alternativemethods.SignInAlternativeMethodsView
import com.dradalin.ui.signin.alternativemethods.oauthViewModel
import com.dradalin.ui.signin.backupcode.SignInBackupCodeView
import com.dradalin.ui.signin.code.SignInFactorCodeView
import com.dradalin.ui.signin.emaillink.SignInFactorOneEmailLinkView
import com.dradalin.ui.signin.help.SignInGetHelpView
import com.dradalin.ui.signin.passkey.SignInPasskeyView
import com.dradalin.ui.signin.password.set.SignInPasswordView
import com.dradalin.ui.signin.password.set.SignInSetNewPasswordView
import com.dradalin.ui.signup.code.SignUpCodeField
import com.dradalin.ui.signup.code.SignUpCodeView
import com.dradalin.ui.signup.emaillink.SignUpEmailLinkView
import com.dradalin.ui.signup.fields.SignUpCollectFieldView
import com.dradalin.ui.signup.fields.SignUpCompleteProfileView
import com.dradalin.ui.theme.ClerkThemeOverrideProvider
import kotlinx.coroutines.launch

/**
 * The sign-in and sign-up flow, from the start screen through factors, sign-up fields and the
 * session's tasks; [onAuthComplete] once the session is active with nothing left to do.
 */
@Composable
fun AuthView(modifier: Modifier = Modifier, theme: ClerkTheme? = null, mode: String = "signInOrUp", onAuthComplete: () -> Unit = {}) {
  ClerkThemeOverrideProvider(theme) {
    TelemetryProvider {
      // The stack starts with the start screen as its only entry; navigateBack keeps the bottom
      // entry, so back presses can never empty it.
      val stack = rememberNavBackStack(AuthDestination.AuthStart)
      // Keyed on the stack only, so a new AuthState is made only when the stack instance changes;
      // the onAuthComplete it holds is the one passed on that first composition.
      val state = remember(stack) { AuthState(stack, onAuthComplete) }
      val collector = LocalTelemetryCollector.current
      val session by Clerk.sessionFlow.collectAsStateWithLifecycle()
      // The session's first task, or null when there is no session or it has no tasks; only this
      // first task drives the session-task effect.
      val task = session?.tasks?.firstOrNull()
      val lifecycleOwner = LocalLifecycleOwner.current
      val scope = rememberCoroutineScope()
      // Runs once when AuthView enters composition and isn't restarted on recomposition; its three
      // steps run in order in one coroutine, so the config is applied before the logo is observed.
      LaunchedEffect(Unit) {
        RecordViewAppearedTelemetry(collector, mode).record()
        applyIdentifierConfig(state, AuthIdentifierConfig.fromSettings())
        state.observeOrganizationLogo()
      }
      // Restarts whenever the session's id or its first task changes and routes with the values
      // current at that moment; a change to any other session field doesn't restart it.
      LaunchedEffect(session?.id, task) { SessionTaskRouter(stack, session, task).route() }
      // Re-registers the observer whenever the lifecycle owner or the AuthState changes. Lifecycle
      // delivers the events up to the owner's current state to a newly added observer, so a
      // resumed screen gets ON_RESUME at once. Each resume launches ResumeAuthAttempt in this
      // composition's scope with a no-op completion callback.
      DisposableEffect(lifecycleOwner, state) {
        val observer = LifecycleEventObserver { _, event ->
          if (event == Lifecycle.Event.ON_RESUME) scope.launch { ResumeAuthAttempt(state, stack) {}() }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // A DisposableEffect block must end in a DisposableEffectResult; this call supplies it and
        // is given the same owner and observer that were added above.
        ObserveInProgressAuthRoutingDisposable(lifecycleOwner, observer)
      }
      // System back calls navigateBack, which does nothing when only the start screen is left.
      NavDisplay(
        backStack = stack,
        modifier = modifier.fillMaxSize(),
        onBack = state::navigateBack,
        entryDecorators = rememberEntryDecorators(),
        entryProvider =
          entryProvider(fallback = ::authEntryProviderUnknownScreen) {
            // Every entry gets a key function and metadata built from its key with an empty map;
            // the view itself always receives the shared AuthState.
            entry<AuthDestination.AuthStart>(::authStartEntryKey, { authStartEntryMetadata(it, emptyMap()) }) { AuthStartView(state) }
            // Password, passkey and email-link strategies each have their own view; every other
            // first-factor strategy, for example "email_code", gets the code view built from the
            // key's strategy and safeIdentifier.
            entry<AuthDestination.SignInFactorOne>(::signInFactorOneEntryKey, { signInFactorOneEntryMetadata(it, emptyMap()) }) { key ->
              when (key.strategy) {
                StrategyKeys.PASSWORD -> SignInPasswordView(state)
                StrategyKeys.PASSKEY -> SignInPasskeyView(state)
                StrategyKeys.EMAIL_LINK -> SignInFactorOneEmailLinkView(state)
                else -> SignInFactorCodeView(state, Factor(key.strategy, key.safeIdentifier), isSecondFactor = false)
              }
            }
            entry<AuthDestination.SignInFactorOneUseAnotherMethod>(::signInFactorOneUseAnotherMethodEntryKey, { signInFactorOneUseAnotherMethodEntryMetadata(it, emptyMap()) }) {
              SignInAlternativeMethodsView(state, isSecondFactor = false)
            }
            // Only the backup-code strategy has its own second-factor view; any other strategy
            // uses the code view with isSecondFactor set.
            entry<AuthDestination.SignInFactorTwo>(::signInFactorTwoEntryKey, { signInFactorTwoEntryMetadata(it, emptyMap()) }) { key ->
              if (key.strategy == StrategyKeys.BACKUP_CODE) SignInBackupCodeView(state) else SignInFactorCodeView(state, Factor(key.strategy, key.safeIdentifier), isSecondFactor = true)
            }
            entry<AuthDestination.SignInFactorTwoUseAnotherMethod>(::signInFactorTwoUseAnotherMethodEntryKey, { signInFactorTwoUseAnotherMethodEntryMetadata(it, emptyMap()) }) {
              SignInAlternativeMethodsView(state, isSecondFactor = true)
            }
            entry<AuthDestination.SignInForgotPassword>(::signInForgotPasswordEntryKey, { signInForgotPasswordEntryMetadata(it, emptyMap()) }) {
              // Searches the current sign-in's first factors for the first strategy starting with
              // "reset_password"; when there is no sign-in or no such factor, the help view is
              // shown, and its back pops one screen.
              val factor = Clerk.auth.currentSignIn?.supportedFirstFactors?.firstOrNull { it.strategy.startsWith("reset_password") }
              factor?.let { SignInFactorCodeView(state, it, isSecondFactor = false) } ?: SignInGetHelpView(onBack = state::navigateBack)
            }
            entry<AuthDestination.SignInSetNewPassword>(::signInSetNewPasswordEntryKey, { signInSetNewPasswordEntryMetadata(it, emptyMap()) }) { SignInSetNewPasswordView(state) }
            // Client trust reuses the second-factor code view with the strategy and identifier
            // that destinationFor took from the first supported second factor.
            entry<AuthDestination.SignInClientTrust>(::signInClientTrustEntryKey, { signInClientTrustEntryMetadata(it, emptyMap()) }) { key ->
              SignInFactorCodeView(state, Factor(key.strategy, key.safeIdentifier), isSecondFactor = true)
            }
            entry<AuthDestination.SignInGetHelp>(::signInGetHelpEntryKey, { signInGetHelpEntryMetadata(it, emptyMap()) }) { SignInGetHelpView(onBack = state::navigateBack) }
            // Only "phone_number" selects the phone field; any other field, including
            // "email_address", gets the email field.
            entry<AuthDestination.SignUpCode>(::signUpCodeEntryKey, { signUpCodeEntryMetadata(it, emptyMap()) }) { key ->
              SignUpCodeView(state, if (key.field == "phone_number") SignUpCodeField.Phone else SignUpCodeField.Email)
            }
            entry<AuthDestination.SignUpCollectField>(::signUpCollectFieldEntryKey, { signUpCollectFieldEntryMetadata(it, emptyMap()) }) { SignUpCollectFieldView(state, it.field) }
            entry<AuthDestination.SignUpCompleteProfile>(::signUpCompleteProfileEntryKey, { signUpCompleteProfileEntryMetadata(it, emptyMap()) }) { SignUpCompleteProfileView(state) }
            // The address comes from the client's sign-up, or is empty when there is none. Only a
            // SignUp success is routed, and it is routed with emailLink = true so that an email
            // still unverified keeps this screen; route pushes nothing when this screen is already
            // on top.
            entry<AuthDestination.SignUpEmailLink>(::signUpEmailLinkEntryKey, { signUpEmailLinkEntryMetadata(it, emptyMap()) }) {
              SignUpEmailLinkView(Clerk.client.signUp?.emailAddress.orEmpty(), onBackClick = state::navigateBack, onEditIdentifier = state::navigateToAuthStartForIdentifierEdit) { success ->
                (success as? AuthenticationViewState.Success.SignUp)?.let { state.route(it.signUp, emailLink = true) }
              }
            }
            // Unlike the other entries, this one passes only metadata, so its content key comes
            // from the entry's default.
            entry<AuthDestination.SessionTaskMfa>(metadata = { sessionTaskMfaEntryMetadata(it, emptyMap()) }) { SessionTaskMfaView(onSessionTaskResolved = state::complete) }
            // The snackbar state is remembered within this entry. Picking an organization calls
            // complete, which shows the next pending task or ends the flow. Create pushes the
            // create screen on top, so back from it returns here.
            entry<AuthDestination.SessionTaskChooseOrganization>(::sessionTaskChooseOrganizationEntryKey, { sessionTaskChooseOrganizationEntryMetadata(it, emptyMap()) }) {
              val snackbar = remember { androidx.compose.material3.SnackbarHostState() }
              ClerkThemedAuthScaffold(title = stringResource(R.string.choose_organization), hasBackButton = false) {
                OrganizationAccountListView(null, snackbar) { state.complete() }
                TextButton(onClick = { state.navigateTo(AuthDestination.SessionTaskCreateOrganization) }) { Text(stringResource(R.string.create_organization)) }
              }
            }
            entry<AuthDestination.SessionTaskCreateOrganization>(::sessionTaskCreateOrganizationEntryKey, { sessionTaskCreateOrganizationEntryMetadata(it, emptyMap()) }) {
              SessionTaskCreateOrganizationView(onResolved = state::complete)
            }
            // The reset-password task reuses the set-new-password view with the same AuthState.
            entry<AuthDestination.SessionTaskResetPassword>(::sessionTaskResetPasswordEntryKey, { sessionTaskResetPasswordEntryMetadata(it, emptyMap()) }) { SignInSetNewPasswordView(state) }
          },
      )
    }
  }
}

/** The start: the instance's identifier (email or username, or a phone number), then Continue. */
@Composable
private fun AuthStartView(state: AuthState) {
  val config = state.identifierConfig
  // Phone mode starts on only when phone is the sole enabled identifier; with email off, username
  // off and phone on it is true, and it is false if email is on. The value is remembered per
  // config, so a new config resets the toggle.
  val phoneMode = remember(config) { mutableStateOf(!config.emailAddress && !config.username && config.phoneNumber) }
  var error by remember { mutableStateOf<String?>(null) }
  var loading by remember { mutableStateOf(false) }
  val focus = remember { FocusRequester() }
  val scope = rememberCoroutineScope()
  val oauth = oauthViewModel(state)
  val oauthState by oauth.state.collectAsStateWithLifecycle()
  val lastUsed = Clerk.client.lastAuthenticationStrategy
  FocusRequestEffect(phoneMode.value, focus)
  BooleanStateObserverEffect(phoneMode) { error = null }
  ClerkThemedAuthScaffold(title = stringResource(R.string.sign_in_or_up), hasBackButton = false) {
    OrganizationLogo(modifier = Modifier.padding(vertical = verticalPadding), imageUrl = state.organizationLogoUrl)
    // The badge marks the field when the client's last strategy was "identifier".
    LastUsedAuthBadgeOverlay(visible = lastUsed == "identifier") {
      if (phoneMode.value) {
        ClerkPhoneNumberField(phoneNumber = state.identifier, onValueChanged = { state.identifier = it }, error = error)
      } else {
        ClerkTextField(
          fieldValue = state.identifier,
          onValueChanged = { state.identifier = it },
          modifier = Modifier.fillMaxWidth().focusRequester(focus),
          fieldLabel = stringResource(if (config.username) R.string.email_or_username else R.string.email_address),
        )
      }
    }
    // Shown only outside phone mode: the local error first, else the OAuth error message. In phone
    // mode the local error goes to the phone field instead.
    if (!phoneMode.value) (error ?: (oauthState as? AuthenticationViewState.Error)?.message)?.let { Text(it, color = com.dradalin.ui.theme.ClerkMaterialTheme.colors.danger) }
    ClerkButton(
      text = stringResource(R.string.continue_text),
      onClick = {
        val identifier = state.identifier.trim().replace(" ", "").takeIf { phoneMode.value } ?: state.identifier.trim()
        loading = true
        scope.launch {
          // In phone mode the identifier is trimmed and all spaces are removed ("+1 234 567"
          // becomes "+1234567"); otherwise it is only trimmed.
          when (val signIn = SignIn.create(identifier)) {
            is ClerkResult.Success -> state.route(signIn.value)
            is ClerkResult.Failure ->
              if (signIn.error?.code != "form_identifier_not_found" || (!phoneMode.value && "@" !in identifier)) {
                // Set for every failure except a not-found identifier that is a phone number or
                // contains "@"; for example, an unknown username such as "alice" ends here.
                error = signIn.getErrorMessage()
              } else {
                // Reached only for "form_identifier_not_found" with a phone number or an "@"
                // identifier; the sign-up is created with that same field, and on success route
                // sends it to the screen it needs, such as the code screen.
                val signUp = if (phoneMode.value) SignUp.create(phoneNumber = identifier) else SignUp.create(emailAddress = identifier)
                when (signUp) {
                  is ClerkResult.Success -> state.route(signUp.value)
                  is ClerkResult.Failure -> error = signUp.getErrorMessage()
                }
              }
          }
          // Cleared after whichever branch ran, once the awaited create calls have returned.
          loading = false
        }
      },
      modifier = Modifier.fillMaxWidth().padding(vertical = verticalPadding),
      enabled = state.identifier.isNotBlank(),
      loading = loading,
    )
    // The toggle is shown only when phone and at least one other identifier are enabled; switching
    // clears the identifier, so text typed in one format isn't carried into the other.
    if (config.phoneNumber && (config.emailAddress || config.username)) {
      TextButton(onClick = { phoneMode.value = !phoneMode.value; state.identifier = "" }) {
        Text(stringResource(if (phoneMode.value) R.string.use_email else R.string.use_phone))
      }
    }
    // One button per enabled provider. The label lowercases the name and then capitalises its
    // first letter ("EXAMPLE" becomes "Example"), and the badge shows when the last strategy
    // equals "oauth_" plus the lowercased name, e.g. "oauth_example".
    Clerk.enabledOAuthProviders.forEach { provider ->
      val name = provider.name.lowercase().replaceFirstChar(Char::uppercase)
      LastUsedAuthBadgeOverlay(visible = lastUsed == "oauth_${provider.name.lowercase()}") {
        TextButton(onClick = { oauth.authenticateWithOAuth(provider) }) { Text(stringResource(R.string.continue_with, name)) }
      }
    }
  }
}
