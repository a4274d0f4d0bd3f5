package com.dradalin.ui.auth

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.assertHeightIsEqualTo
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.dradalin.api.Clerk
import com.dradalin.api.signin.SignIn
import com.dradalin.api.signin.attemptFirstFactor
import com.dradalin.api.sso.OAuthProvider
import com.dradalin.api.standin.StandInService
import com.dradalin.ui.core.composition.libraryTelemetryCollector
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AuthViewTest {
  @get:Rule val compose = createComposeRule()

  private var done = 0

  /**
   * Creates a user with a password so that typing that email leads to the password screen. Emails
   * with no user lead to sign-up.
   */
  @Before
  fun seed() {
    StandInService.reset()
    StandInService.createUser("ann@acme.com", password = "pw-12345")
  }

  /**
   * Counts each completion in `done`, which tests compare against the expected number of finished
   * flows.
   */
  private fun show() = compose.setContent { AuthView(onAuthComplete = { done++ }) }

  /**
   * Requiring a click action as well as the text selects the clickable node with that label.
   */
  private fun click(text: String) = compose.onNode(hasText(text) and hasClickAction()).performClick()

  /**
   * `onNode` requires exactly one match, so this helper only works while the screen shows a single
   * editable field.
   */
  private fun type(text: String) = compose.onNode(hasSetTextAction()).performTextInput(text)

  @Test
  fun anExistingUserSignsInWithThePassword() {
    show()
    type("ann@acme.com")
    click("Continue")
    type("pw-12345")
    click("Continue")
    compose.waitForIdle()
    // Pairs the signed-in user's single email with the completion count, so one assertion checks
    // both.
    assertEquals("ann@acme.com" to 1, Clerk.user?.emailAddresses?.single()?.emailAddress to done)
  }

  @Test
  fun aNewEmailSignsUpThroughTheCodeScreen() {
    show()
    type("new@acme.com")
    click("Continue")
    compose.onNodeWithText("Enter the code sent to new@acme.com").assertExists()
    // Waits for the code to be sent before it is read back. Typing the code alone finishes
    // sign-up, with no Continue click.
    compose.waitForIdle()
    type(StandInService.lastCodeTo("new@acme.com")!!)
    compose.waitForIdle()
    assertEquals("new@acme.com" to 1, Clerk.user?.emailAddresses?.single()?.emailAddress to done)
  }

  @Test
  fun anEmptyIdentifierKeepsContinueDisabled() {
    show()
    // With an empty identifier, Continue is disabled. The phone toggle and the 32 dp fallback logo
    // are shown.
    compose.onNode(hasText("Continue") and hasClickAction()).assertIsNotEnabled()
    compose.onNodeWithText("Use phone number").assertExists()
    compose.onNodeWithContentDescription("Logo").assertHeightIsEqualTo(32.dp)
  }

  @Test
  fun aNewLogoShowsOnTheStartWithoutLeavingTheCurrentScreen() {
    // A second user is an admin of an organization whose logo is set before AuthView appears.
    val bob = StandInService.createUser("bob@acme.com")
    val org = StandInService.createOrganization("Acme", adminUserId = bob.id)
    val session = StandInService.signIn(bob.id)
    // A one-byte temporary file is enough to give the organization a logo.
    StandInService.setOrganizationLogo(org.id, File.createTempFile("logo", ".png").apply { writeBytes(byteArrayOf(1)) })
    show()
    type("ann@acme.com")
    click("Continue")
    // Activating the organization while the password screen is showing must not pull the user away
    // from that screen.
    StandInService.setActive(session.id, org.id)
    compose.onNodeWithText("Enter your password").assertExists()
    compose.onNodeWithContentDescription("Back").performClick()
    // The organization's image stands where the fallback icon, the start's only "Logo", was.
    compose.onNodeWithText("Use phone number").assertExists()
    compose.onNodeWithContentDescription("Logo").assertDoesNotExist()
  }

  @Test
  fun aNewDeviceIsTrustedWithTheCodeAndTheFlowEnds() {
    // With client trust on, a correct password is followed by a code screen for the new device,
    // and the code finishes the flow.
    StandInService.settings.clientTrust = true
    show()
    type("ann@acme.com")
    click("Continue")
    type("pw-12345")
    click("Continue")
    compose.onNodeWithText("Enter the code sent to ann@acme.com").assertExists()
    type(StandInService.lastCodeTo("ann@acme.com")!!)
    compose.waitForIdle()
    assertEquals(1, done)
  }

  @Test
  fun anotherMethodSendsASignInLink() {
    // This user has no password, so the test reaches the link option through "Use another method".
    StandInService.createUser("dee@acme.com")
    show()
    type("dee@acme.com")
    click("Continue")
    click("Use another method")
    click("Send a link to dee@acme.com")
    compose.onNodeWithText("Check your email").assertExists()
    // `lastCodeTo` returns the link token, and opening it completes sign-in while the view waits
    // on "Check your email".
    StandInService.openEmailLink(StandInService.lastCodeTo("dee@acme.com")!!)
    compose.waitForIdle()
    assertEquals("dee@acme.com" to 1, Clerk.user?.emailAddresses?.single()?.emailAddress to done)
  }

  @Test
  fun aNewEmailSignsUpThroughALinkWhenTheInstanceSaysSo() {
    StandInService.settings.signUpEmailLink = true
    show()
    type("new@acme.com")
    click("Continue")
    compose.onNodeWithText("Check your email").assertExists()
    // `waitUntil` polls until the link has been recorded and, later, until the completion callback
    // has run.
    compose.waitUntil { StandInService.lastCodeTo("new@acme.com") != null }
    StandInService.openEmailLink(StandInService.lastCodeTo("new@acme.com")!!)
    compose.waitUntil { done == 1 }
    assertEquals("new@acme.com", Clerk.user?.emailAddresses?.single()?.emailAddress)
  }

  @Test
  fun continueWithGoogleOnTheStartSignsIn() {
    // Enables the Google provider and maps its account to the seeded email, so one click signs in.
    StandInService.settings.oauthProviders += OAuthProvider.GOOGLE
    StandInService.settings.oauthAccounts[OAuthProvider.GOOGLE] = "ann@acme.com"
    show()
    click("Continue with Google")
    compose.waitForIdle()
    assertEquals(1, done)
  }

  @Test
  fun eachSignInOnOneActivityCompletesOnceAfterItsOwn() {
    StandInService.createUser("bo@acme.com", password = "pw-12345")
    StandInService.createUser("cy@acme.com")
    var shown by mutableStateOf(true)
    // One composition is reused across several sign-ins. Completion hides AuthView, and the loop
    // shows it again after signing out.
    compose.setContent { if (shown) AuthView(onAuthComplete = { done++; shown = false }) }
    // The first two users sign in by password and the third by code. The third email repeats to
    // check a second pass with the same account.
    listOf("ann@acme.com", "bo@acme.com", "cy@acme.com", "cy@acme.com").forEachIndexed { i, email ->
      type(email)
      click("Continue")
      compose.waitForIdle()
      // Before the attempt finishes, `done` must still equal the number of earlier completions, so
      // a previous attempt never completes again.
      assertEquals(i, done)
      if (i < 2) type("pw-12345").also { click("Continue") } else type(StandInService.lastCodeTo(email)!!)
      compose.waitForIdle()
      assertEquals(email to i + 1, Clerk.user?.emailAddresses?.single()?.emailAddress to done)
      // Signing out must clear the current sign-in before AuthView is shown again.
      runBlocking { Clerk.auth.signOut() }
      assertNull(Clerk.auth.currentSignIn)
      compose.runOnIdle { shown = true }
    }
  }

  @Test
  fun aPhoneOnlyInstanceSignsUpANewNumber() {
    StandInService.settings.identifiers = setOf("phone_number")
    show()
    type("+15550199")
    click("Continue")
    compose.onNodeWithText("Enter the code sent to +15550199").assertExists()
  }

  @Test
  fun aSignInThatMovedOnIsResumedOnResume() {
    // With TOTP on, a correct password leaves the sign-in needing a second factor.
    StandInService.enableTotp(StandInService.createUser("bo@acme.com", password = "pw-12345").id)
    val owner = object : LifecycleOwner { override val lifecycle = LifecycleRegistry(this) }
    owner.lifecycle.currentState = Lifecycle.State.RESUMED
    compose.setContent { CompositionLocalProvider(LocalLifecycleOwner provides owner) { AuthView() } }
    type("bo@acme.com")
    click("Continue")
    // Submits the password through the API rather than the UI, so the screen still shows the
    // first-factor step.
    runBlocking { Clerk.auth.currentSignIn!!.attemptFirstFactor(SignIn.AttemptFirstFactorParams.Password("pw-12345")) }
    compose.runOnIdle {
      // Moving the lifecycle to STARTED and back to RESUMED is what makes AuthView look at the
      // attempt again and show the two-step screen.
      owner.lifecycle.currentState = Lifecycle.State.STARTED
      owner.lifecycle.currentState = Lifecycle.State.RESUMED
    }
    compose.onNodeWithText("Two-step verification").assertExists()
  }

  @Test
  fun aPendingTaskShowsItsScreenAndUnwindsWithoutASession() {
    // Forced MFA for an already signed-in user means AuthView opens straight on the MFA setup
    // task.
    StandInService.settings.forceMfa = true
    StandInService.signIn(StandInService.createUser("cy@acme.com", phoneNumber = "+15550100").id)
    show()
    compose.onNodeWithText("Set up two-step verification").assertExists()
    // Signing out removes the session, and the view unwinds to the start screen.
    runBlocking { Clerk.auth.signOut() }
    compose.onNodeWithText("Sign in or sign up").assertExists()
  }

  @Test
  fun appearingRecordsTheAuthViewEvent() {
    // The telemetry collector is shared across tests, so only events added after this count are
    // checked, and exactly one is expected.
    val before = libraryTelemetryCollector.events.size
    show()
    compose.waitForIdle()
    assertEquals(mapOf("view" to "AuthView", "mode" to "signInOrUp"), libraryTelemetryCollector.events.drop(before).single().payload)
  }
}
