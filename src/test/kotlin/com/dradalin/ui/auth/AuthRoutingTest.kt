/*
 * Tests the routing rules of AuthState and the helper functions around it, without drawing any UI.
 * Each test feeds a hand-built SignIn or SignUp into `state.route`, or calls a helper directly,
 * then reads the destination left on top of a shared back stack. Sign-in routing, sign-up routing,
 * pending session tasks, resuming an attempt that changed status, editing the identifier and the
 * unknown-screen fallback each get a test. StandInService is reset before each test so that
 * settings such as forced MFA do not carry over between tests.
 */
package com.dradalin.ui.auth

import androidx.navigation3.runtime.NavBackStack
import androidx.navigation3.runtime.NavKey
import androidx.navigation3.runtime.entryProvider
import com.dradalin.api.network.model.factor.Factor
import com.dradalin.api.session.SessionTaskKey
import com.dradalin.api.signin.SignIn
import com.dradalin.api.signup.SignUp
import com.dradalin.api.standin.StandInService
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

/**
 * The stack and state are instance fields, so JUnit's new instance per test gives every test a
 * fresh stack and a zero counter.
 */
class AuthRoutingTest {
  /**
   * Counts calls to AuthState's completion callback; tests use it to check that a finished attempt
   * ends the flow exactly once.
   */
  private var completed = 0
  /**
   * Starts with AuthStart as its only entry, and that one-entry stack is the baseline the
   * assertions compare against.
   */
  private val stack = NavBackStack<NavKey>(AuthDestination.AuthStart)
  private val state = AuthState(stack) { completed++ }

  /**
   * StandInService is called as a singleton, so its users, sessions and settings outlive the test
   * instance and must be cleared here.
   */
  @Before
  fun reset() = StandInService.reset()

  /**
   * First factors are listed as email_code and then password, with totp as the only second factor,
   * so the expected destinations show which factor routing picks.
   */
  private fun signIn(status: SignIn.Status) =
    SignIn("sia_1", status, "ann@acme.com", listOf(Factor("email_code", "ann@acme.com"), Factor("password")), listOf(Factor("totp")))

  private fun signUp(missing: List<String> = emptyList(), unverified: List<String> = emptyList(), status: SignUp.Status = SignUp.Status.MISSING_REQUIREMENTS) =
    SignUp("sua_1", status, "ann@acme.com", null, missing, unverified)

  /**
   * Runs the routing call and returns the top entry. It pops that entry when something was pushed,
   * so each call starts again from [AuthStart]. If nothing was pushed, it returns AuthStart and
   * leaves the stack unchanged.
   */
  private fun routed(route: () -> Unit): NavKey? {
    route()
    return stack.last().also { if (stack.size > 1) stack.removeLastOrNull() }
  }

  @Test
  fun eachSignInStatusGoesToItsScreen() {
    // The test expects the first listed first factor, email_code with its identifier, rather than
    // password.
    assertEquals(AuthDestination.SignInFactorOne("email_code", "ann@acme.com"), routed { state.route(signIn(SignIn.Status.NEEDS_FIRST_FACTOR)) })
    assertEquals(AuthDestination.SignInFactorTwo("totp"), routed { state.route(signIn(SignIn.Status.NEEDS_SECOND_FACTOR)) })
    assertEquals(AuthDestination.SignInSetNewPassword, routed { state.route(signIn(SignIn.Status.NEEDS_NEW_PASSWORD)) })
    assertEquals(AuthDestination.SignInClientTrust("totp"), routed { state.route(signIn(SignIn.Status.NEEDS_CLIENT_TRUST)) })
    // The attempt is built without factor lists and still needs a second factor, so no factor
    // screen can be chosen and routing is expected to fall back to the get-help screen.
    assertEquals(AuthDestination.SignInGetHelp, routed { state.route(SignIn("sia_2", SignIn.Status.NEEDS_SECOND_FACTOR, null)) })
    state.route(signIn(SignIn.Status.COMPLETE))
    // A complete sign-in pushes nothing and calls the completion callback once, because no session
    // task is pending here.
    assertEquals(1 to listOf<NavKey>(AuthDestination.AuthStart), completed to stack.toList())
  }

  @Test
  fun eachSignUpStateGoesToItsScreen() {
    // Missing fields are expected to take priority over unverified ones. From missing [first_name,
    // password], only password gets its own collect screen.
    assertEquals(AuthDestination.SignUpCollectField("password"), routed { state.route(signUp(missing = listOf("first_name", "password"), unverified = listOf("email_address"))) })
    // With both email and phone unverified, email is verified first.
    assertEquals(AuthDestination.SignUpCode("email_address"), routed { state.route(signUp(unverified = listOf("email_address", "phone_number"))) })
    // The same unverified email goes to the link screen instead of the code screen when the
    // `emailLink` flag is set.
    assertEquals(AuthDestination.SignUpEmailLink, routed { state.route(signUp(unverified = listOf("email_address")), emailLink = true) })
    assertEquals(AuthDestination.SignUpCode("phone_number"), routed { state.route(signUp(unverified = listOf("phone_number"))) })
    // A missing first_name on its own leads to the complete-profile screen, not to a single-field
    // collect screen, which is why the first case picked password.
    assertEquals(AuthDestination.SignUpCompleteProfile, routed { state.route(signUp(missing = listOf("first_name"))) })
    state.route(signUp(status = SignUp.Status.COMPLETE))
    assertEquals(1, completed)
  }

  @Test
  fun aCompletedAttemptGoesToThePendingSessionTask() {
    // Forcing MFA and signing a user in leaves a pending MFA session task.
    StandInService.settings.forceMfa = true
    StandInService.signIn(StandInService.createUser("ann@acme.com").id)
    // The completed attempt is redirected to the MFA task, and the completion callback is not
    // called.
    assertEquals(AuthDestination.SessionTaskMfa, routed { state.route(signIn(SignIn.Status.COMPLETE)) })
    assertEquals(0, completed)
  }

  @Test
  fun resumeRoutesOnlyAnAttemptThatMovedOn() = runBlocking {
    var resumed = 0
    // With no attempts at all, nothing is routed.
    resumeInProgressAuthAttempt(state, AuthDestination.AuthStart, null, null) { resumed++ }
    // The current screen already matches the attempt's status, so the callback does not run and
    // the stack keeps its single entry.
    resumeInProgressAuthAttempt(state, AuthDestination.SignInFactorOne("email_code", "ann@acme.com"), signIn(SignIn.Status.NEEDS_FIRST_FACTOR), null) { resumed++ }
    assertEquals(0 to 1, resumed to stack.size)
    // The attempt now needs a second factor while the screen is still factor one, so the attempt
    // is routed once and the two-step screen ends up on top.
    resumeInProgressAuthAttempt(state, AuthDestination.SignInFactorOne("email_code", "ann@acme.com"), signIn(SignIn.Status.NEEDS_SECOND_FACTOR), null) { resumed++ }
    assertEquals(1, resumed)
    assertEquals(AuthDestination.SignInFactorTwo("totp"), stack.last())
  }

  @Test
  fun sessionTaskFunctions() {
    assertEquals(AuthDestination.SessionTaskChooseOrganization, pendingSessionTaskDestination(SessionTaskKey.CHOOSE_ORGANIZATION))
    assertEquals(AuthDestination.SessionTaskCreateOrganization, pendingSessionTaskDestination(SessionTaskKey.CREATE_ORGANIZATION))
    assertEquals(AuthDestination.SessionTaskResetPassword, pendingSessionTaskDestination(SessionTaskKey.RESET_PASSWORD))
    assertNull(pendingSessionTaskDestination(null))
    assertTrue(isSessionTaskDestination(AuthDestination.SessionTaskMfa))
    assertFalse(isSessionTaskDestination(AuthDestination.AuthStart))
    assertFalse(isSessionTaskDestination(null))
    // Routing to a pending task is expected only when a task key exists and the current screen is
    // not already a task screen.
    assertTrue(shouldRouteToPendingSessionTask(SessionTaskKey.SETUP_MFA, AuthDestination.AuthStart))
    assertFalse(shouldRouteToPendingSessionTask(SessionTaskKey.SETUP_MFA, AuthDestination.SessionTaskMfa))
    assertFalse(shouldRouteToPendingSessionTask(null, AuthDestination.AuthStart))
  }

  @Test
  fun identifierEditLeavesTheStartOnTopWithTheIdentifier() {
    state.identifier = "ann@acme.com"
    // After these three navigation calls the test expects three entries on the stack.
    state.navigateTo(AuthDestination.SignInFactorOne("password"))
    state.navigateTo(AuthDestination.SignInForgotPassword)
    state.popTo(AuthDestination.SignInGetHelp)
    assertEquals(3, stack.size)
    // Editing the identifier collapses the whole stack to AuthStart and keeps the typed
    // identifier.
    state.navigateToAuthStartForIdentifierEdit()
    assertEquals(listOf<NavKey>(AuthDestination.AuthStart), stack.toList())
    assertEquals("ann@acme.com", state.identifier)
  }

  @Test
  fun anUnknownScreenThrows() {
    // An entry provider with no entries sends every key to the fallback, which throws
    // IllegalStateException with the key's string form in the message.
    val provider = entryProvider<NavKey>(fallback = ::authEntryProviderUnknownScreen) {}
    assertEquals("Unknown screen AuthStart", assertThrows(IllegalStateException::class.java) { provider(AuthDestination.AuthStart) }.message)
  }
}
