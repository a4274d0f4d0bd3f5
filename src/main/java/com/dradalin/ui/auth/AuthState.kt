package com.dradalin.ui.auth

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.navigation3.runtime.NavBackStack
import androidx.navigation3.runtime.NavKey
import com.dradalin.api.Clerk
import com.dradalin.api.session.SessionTaskKey
import com.dradalin.api.signin.SignIn
import com.dradalin.api.signup.SignUp
import com.dradalin.ui.core.common.NavigableState
import com.dradalin.ui.core.navigation.pop

/** Which identifiers the start screen takes. */
data class AuthIdentifierConfig(val emailAddress: Boolean, val phoneNumber: Boolean, val username: Boolean) {
  companion object {
    /** The instance's identifiers. */
    fun fromSettings() =
      Clerk.enabledIdentifiers.let { AuthIdentifierConfig("email_address" in it, "phone_number" in it, "username" in it) }
  }
}

/**
 * The auth flow's navigation over [backStack], and the routing the screens share: each sign-in or
 * sign-up goes where its state asks; a finished one goes to the session's pending task, or ends
 * the flow with [onAuthComplete].
 */
class AuthState(val backStack: NavBackStack<NavKey>, private val onAuthComplete: () -> Unit = {}) : NavigableState<AuthDestination> {
  /** The identifier typed at the start, kept when the user goes back to edit it. */
  var identifier by mutableStateOf("")

  /** The organization's logo URL, kept current by observeOrganizationLogo. */
  var organizationLogoUrl by mutableStateOf(Clerk.organizationLogoUrl)

  var identifierConfig by mutableStateOf(AuthIdentifierConfig.fromSettings())
    private set

  override fun navigateTo(destination: NavKey) {
    backStack.add(destination)
  }

  /** Back one screen; the start stays. */
  override fun navigateBack() {
    if (backStack.size > 1) backStack.removeLastOrNull()
  }

  override fun clearBackStack() = backStack.clear()

  override fun pop(numberOfScreens: Int) = backStack.pop(numberOfScreens)

  override fun popTo(destination: AuthDestination) {
    if (destination in backStack) while (backStack.last() != destination) backStack.removeLastOrNull()
  }

  /** Back to the start, with [identifier] kept for editing. */
  fun navigateToAuthStartForIdentifierEdit() {
    popTo(AuthDestination.AuthStart)
    if (backStack.isEmpty()) backStack.add(AuthDestination.AuthStart)
  }

  suspend fun applyIdentifierConfig(config: AuthIdentifierConfig) {
    identifierConfig = config
  }

  /** Shows the screen [signIn] needs next, or finishes. */
  fun route(signIn: SignIn) = destinationFor(signIn)?.let(::show) ?: complete()

  /** Shows the screen [signUp] needs next (an email verified as the instance asks), or finishes. */
  fun route(signUp: SignUp, emailLink: Boolean = Clerk.signUpEmailLink) = destinationFor(signUp, emailLink)?.let(::show) ?: complete()

  /** Pushes [destination] unless it is already on top. */
  private fun show(destination: AuthDestination) {
    if (backStack.lastOrNull() != destination) navigateTo(destination)
  }

  /** The session's pending task, or the end of the flow. */
  fun complete() {
    pendingSessionTaskDestination(Clerk.sessionFlow.value?.tasks?.firstOrNull())?.let(::show) ?: onAuthComplete()
  }
}

/** True for the screens of a session task. */
fun isSessionTaskDestination(key: NavKey?): Boolean =
  key == AuthDestination.SessionTaskMfa ||
    key == AuthDestination.SessionTaskChooseOrganization ||
    key == AuthDestination.SessionTaskCreateOrganization ||
    key == AuthDestination.SessionTaskResetPassword

/** The screen of a pending session task; null without one. */
fun pendingSessionTaskDestination(taskKey: SessionTaskKey?): AuthDestination? =
  when (taskKey) {
    SessionTaskKey.SETUP_MFA -> AuthDestination.SessionTaskMfa
    SessionTaskKey.CHOOSE_ORGANIZATION -> AuthDestination.SessionTaskChooseOrganization
    SessionTaskKey.CREATE_ORGANIZATION -> AuthDestination.SessionTaskCreateOrganization
    SessionTaskKey.RESET_PASSWORD -> AuthDestination.SessionTaskResetPassword
    null -> null
  }

/** True when a task is pending and its screen isn't already shown. */
fun shouldRouteToPendingSessionTask(taskKey: SessionTaskKey?, current: NavKey?): Boolean {
  val destination = pendingSessionTaskDestination(taskKey)
  return destination != null && destination != current
}

/**
 * On return to the app: when the attempt the current screen belongs to has meanwhile moved on (a
 * link opened elsewhere, say), shows where it now needs to go and calls [onResumeComplete].
 */
suspend fun resumeInProgressAuthAttempt(
  authState: AuthState,
  currentScreen: NavKey?,
  cachedSignIn: SignIn?,
  cachedSignUp: SignUp?,
  onResumeComplete: () -> Unit,
) {
  val name = (currentScreen as? AuthDestination)?.let { it::class.simpleName }.orEmpty()
  when {
    name.startsWith("SignIn") && cachedSignIn != null && destinationFor(cachedSignIn) != currentScreen -> authState.route(cachedSignIn)
    name.startsWith("SignUp") && cachedSignUp != null && destinationFor(cachedSignUp, currentScreen == AuthDestination.SignUpEmailLink) != currentScreen ->
      authState.route(cachedSignUp, currentScreen == AuthDestination.SignUpEmailLink)
    else -> return
  }
  onResumeComplete()
}
