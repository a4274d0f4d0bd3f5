/*
 * Drives the sign-in screens for password, password reset, passkey, backup code, OAuth and
 * alternative factors, and checks the outcome through a completion counter, the navigation back
 * stack and the signed-in user on Clerk. Each test starts from a reset StandInService that holds
 * one user with a known password and has Google enabled as an OAuth provider. Most tests create a
 * sign-in through the API before setting composable content, because the views continue that
 * in-progress sign-in rather than starting one. Interactions go through the compose rule, and
 * waitForIdle comes before assertions on effects that finish asynchronously.
 */
package com.dradalin.ui.signin

import androidx.compose.runtime.Composable
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.navigation3.runtime.NavBackStack
import androidx.navigation3.runtime.NavKey
import com.dradalin.api.Clerk
import com.dradalin.api.network.model.factor.Factor
import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.signin.SignIn
import com.dradalin.api.signin.attemptFirstFactor
import com.dradalin.api.signin.attemptSecondFactor
import com.dradalin.api.signin.prepareFirstFactor
import com.dradalin.api.sso.OAuthProvider
import com.dradalin.api.standin.StandInService
import com.dradalin.ui.auth.AuthDestination
import com.dradalin.ui.auth.AuthState
import com.dradalin.ui.signin.alternativemethods.SignInAlternativeMethodsView
import com.dradalin.ui.signin.backupcode.SignInBackupCodeView
import com.dradalin.ui.signin.passkey.SignInPasskeyView
import com.dradalin.ui.signin.password.set.SignInPasswordView
import com.dradalin.ui.signin.password.set.SignInSetNewPasswordView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SignInOtherTest {
  @get:Rule val compose = createComposeRule()

  private val stack = NavBackStack<NavKey>(AuthDestination.AuthStart)
  private var done = 0
  /**
   * The back stack starts at AuthStart and is handed to AuthState with a callback that increments
   * done, so done counts how many times a flow reports completion; the tests expect it to be 0, 1
   * or 2.
   */
  private val authState = AuthState(stack) { done++ }
  private lateinit var annId: String

  @Before
  fun seed() {
    StandInService.reset()
    // Seeds the only user with a known password and keeps its id, which backup-code creation needs
    // later.
    annId = StandInService.createUser("ann@acme.com", password = "pw-12345").id
    StandInService.settings.oauthProviders += OAuthProvider.GOOGLE
  }

  /**
   * Creates a sign-in for the seeded email. When password is true it also passes the first factor
   * with the correct password, which leaves a sign-in that still needs its second factor. Each
   * cast throws if the API returns a Failure, so a broken setup fails the test here.
   */
  private fun startSignIn(password: Boolean = false): SignIn = runBlocking {
    val signIn = (SignIn.create("ann@acme.com") as ClerkResult.Success).value
    if (password) (signIn.attemptFirstFactor(SignIn.AttemptFirstFactorParams.Password("pw-12345")) as ClerkResult.Success).value else signIn
  }

  private fun show(content: @Composable () -> Unit) = compose.setContent(content)

  private fun type(label: String, text: String) = compose.onNodeWithText(label).performTextInput(text)

  /**
   * Matching on both the text and a click action picks the button rather than a plain label with
   * the same text.
   */
  private fun click(text: String) = compose.onNode(hasText(text) and hasClickAction()).performClick()

  private fun signedInEmail() = Clerk.user?.emailAddresses?.firstOrNull()?.emailAddress

  @Test
  fun aPasswordSignsIn() {
    startSignIn()
    show { SignInPasswordView(authState) }
    // Continue starts disabled while the password field is empty.
    compose.onNode(hasText("Continue") and hasClickAction()).assertIsNotEnabled()
    type("Password", "pw-12345")
    click("Continue")
    compose.waitForIdle()
    assertEquals(1, done)
  }

  @Test
  fun aWrongPasswordShowsTheError() {
    startSignIn()
    show { SignInPasswordView(authState) }
    type("Password", "nope-nope")
    click("Continue")
    // A wrong password keeps the user on the screen, shows the service's message and never calls
    // the completion callback.
    compose.onNodeWithText("Password is incorrect. Try again.").assertExists()
    assertEquals(0, done)
  }

  @Test
  fun aNewPasswordAfterAResetCodeSignsIn() {
    runBlocking {
      val signIn = startSignIn()
      // Requests a reset code by email and submits the last code sent to that address, so the
      // new-password screen opens on a sign-in that has already passed the reset factor.
      signIn.prepareFirstFactor(Factor("reset_password_email_code", "ann@acme.com"))
      signIn.attemptFirstFactor(SignIn.AttemptFirstFactorParams.ResetPasswordEmailCode(StandInService.lastCodeTo("ann@acme.com")!!))
    }
    show { SignInSetNewPasswordView(authState) }
    type("New password", "fresh-pass-1")
    type("Confirm password", "fresh-pass-2")
    // Save stays disabled while the two entries differ; replacing the confirmation with a matching
    // value enables it.
    compose.onNode(hasText("Save") and hasClickAction()).assertIsNotEnabled()
    compose.onNodeWithText("Confirm password").performTextReplacement("fresh-pass-1")
    click("Save")
    compose.waitForIdle()
    assertEquals(1, done)
    // A fresh sign-in with the new password must succeed, which shows that saving changed the
    // stored password.
    val again = runBlocking { (SignIn.create("ann@acme.com") as ClerkResult.Success).value.attemptFirstFactor(SignIn.AttemptFirstFactorParams.Password("fresh-pass-1")) }
    assertTrue(again is ClerkResult.Success)
  }

  @Test
  fun aPasskeySignsIn() {
    // With a device passkey registered for the seeded email, the prompt resolves to that account;
    // this view needs no sign-in created beforehand.
    StandInService.settings.devicePasskeyEmail = "ann@acme.com"
    show { SignInPasskeyView(authState) }
    click("Continue with passkey")
    compose.waitForIdle()
    // Pairing the two values checks the signed-in email and the completion count in a single
    // assertion.
    assertEquals("ann@acme.com" to 1, signedInEmail() to done)
  }

  @Test
  fun aCancelledPasskeyReturnsToIdleWithoutAnError() {
    // No device passkey is configured here, so the prompt ends as cancelled. The view should
    // return to its idle button, show no cancellation text and sign no one in.
    show { SignInPasskeyView(authState) }
    click("Continue with passkey")
    compose.waitForIdle()
    compose.onNodeWithText("The credential flow was cancelled").assertDoesNotExist()
    compose.onNode(hasText("Continue with passkey") and hasClickAction()).assertExists()
    assertNull(Clerk.user)
  }

  @Test
  fun aBackupCodeSignsInOnceAndAWrongOneFails() {
    // Issues backup codes for the seeded user and keeps the first one.
    val code = StandInService.createBackupCodes(annId).first()
    startSignIn(password = true)
    show { SignInBackupCodeView(authState) }
    type("Backup code", "wrong")
    click("Continue")
    // A wrong code shows the error and does not complete the flow.
    compose.onNodeWithText("Incorrect backup code").assertExists()
    compose.onNodeWithText("Backup code").performTextReplacement(code)
    click("Continue")
    compose.waitForIdle()
    assertEquals(1, done)
    // Submitting the same code on a new sign-in must fail with the same message, so each backup
    // code is accepted only once.
    val reused = runBlocking { startSignIn(password = true).attemptSecondFactor(SignIn.AttemptSecondFactorParams.BackupCode(code)) }
    assertEquals("Incorrect backup code", (reused as ClerkResult.Failure).error?.message)
  }

  @Test
  fun oauthSignsInAKnownAccountAndSignsUpANewOne() {
    StandInService.settings.oauthAccounts[OAuthProvider.GOOGLE] = "ann@acme.com"
    startSignIn()
    show { SignInAlternativeMethodsView(authState, isSecondFactor = false) }
    click("Continue with Google")
    compose.waitForIdle()
    assertEquals("ann@acme.com" to 1, signedInEmail() to done)
    // Pointing Google at an email with no account makes the same button create a new user. done
    // reaching 2 shows that completion also fires on this sign-up path.
    StandInService.settings.oauthAccounts[OAuthProvider.GOOGLE] = "new@else.com"
    click("Continue with Google")
    compose.waitForIdle()
    assertEquals("new@else.com" to 2, signedInEmail() to done)
  }

  @Test
  fun anUnknownOAuthResultShowsItsError() {
    StandInService.settings.oauthAccounts[OAuthProvider.GOOGLE] = ""
    show { SignInAlternativeMethodsView(authState, isSecondFactor = false) }
    // The click should surface the error text from the OAuth result instead of completing or
    // navigating.
    click("Continue with Google")
    compose.onNodeWithText("Unknown result type").assertExists()
  }

  @Test
  fun choosingAnotherFactorOpensItsScreen() {
    startSignIn()
    show { SignInAlternativeMethodsView(authState, isSecondFactor = false) }
    // Choosing the email-code option pushes a first-factor destination carrying the email_code
    // strategy and the address; it does not complete the sign-in.
    click("Send a code to ann@acme.com")
    assertEquals(AuthDestination.SignInFactorOne("email_code", "ann@acme.com"), stack.last())
  }
}
