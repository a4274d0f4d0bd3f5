/*
 * Tests the sign-in code entry screen for each factor strategy, the email link screen, and the
 * attempt coroutine's handling of an unknown strategy. Each test first creates a sign-in for the
 * seeded user with startSignIn, optionally passing the password factor to reach a later step. It
 * then composes a screen with an AuthState over a back stack that starts at AuthStart and whose
 * completion callback increments done. Codes are read back from the service's record of sent
 * messages, and assertions check the signed-in user, the done count or the last destination
 * pushed.
 */
package com.dradalin.ui.signin

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.navigation3.runtime.NavBackStack
import androidx.navigation3.runtime.NavKey
import com.dradalin.api.Clerk
import com.dradalin.api.network.model.factor.Factor
import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.signin.SignIn
import com.dradalin.api.signin.attemptFirstFactor
import com.dradalin.api.standin.StandInService
import com.dradalin.ui.auth.AuthDestination
import com.dradalin.ui.auth.AuthState
import com.dradalin.ui.signin.code.SignInFactorCodeView
import com.dradalin.ui.signin.code.SignInFactorCodeViewModel
import com.dradalin.ui.signin.emaillink.SignInFactorOneEmailLinkView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import signincode.SignInFactorAttemptCoroutine

@RunWith(RobolectricTestRunner::class)
class SignInCodeTest {
  @get:Rule val compose = createComposeRule()

  /**
   * Starts at AuthStart; tests read stack.last() to see where a screen navigated.
   */
  private val stack = NavBackStack<NavKey>(AuthDestination.AuthStart)
  private var done = 0
  /**
   * The trailing lambda runs when sign-in completes; done counts those completions.
   */
  private val authState = AuthState(stack) { done++ }
  private lateinit var annId: String

  @Before
  fun seed() {
    StandInService.reset()
    // The user has a password and a phone number, so the password, SMS and email factors can all
    // be reached.
    annId = StandInService.createUser("ann@acme.com", password = "pw-1234", phoneNumber = "+15550100").id
  }

  /**
   * With password true it returns the sign-in after the password attempt. Any failure result
   * throws on the cast.
   */
  private fun startSignIn(password: Boolean = false): SignIn = runBlocking {
    val signIn = (SignIn.create("ann@acme.com") as ClerkResult.Success).value
    if (password) (signIn.attemptFirstFactor(SignIn.AttemptFirstFactorParams.Password("pw-1234")) as ClerkResult.Success).value else signIn
  }

  /**
   * second selects second-factor mode for the same screen.
   */
  private fun show(factor: Factor, second: Boolean = false) = compose.setContent { SignInFactorCodeView(authState, factor, second) }

  private fun typeCode(code: String) = compose.onNode(hasSetTextAction()).performTextInput(code)

  private fun typeSentCode(address: String) = typeCode(StandInService.lastCodeTo(address)!!)

  @Test
  fun anEmailCodeSignsIn() {
    startSignIn()
    show(Factor("email_code", "ann@acme.com"))
    compose.onNodeWithText("Enter the code sent to ann@acme.com").assertExists()
    // Typing the full code starts the attempt; no submit button is pressed.
    typeSentCode("ann@acme.com")
    compose.waitForIdle()
    assertNotNull(Clerk.user)
    assertEquals(1, done)
  }

  @Test
  fun aSecondFactorPhoneCodeSignsIn() {
    StandInService.enableSmsMfa(annId)
    // With SMS MFA on, the password alone leaves the sign-in waiting for a second factor.
    assertEquals(SignIn.Status.NEEDS_SECOND_FACTOR, startSignIn(password = true).status)
    show(Factor("phone_code", "+15550100"), second = true)
    typeSentCode("+15550100")
    compose.waitForIdle()
    assertEquals(1, done)
  }

  @Test
  fun anAuthenticatorCodeSignsIn() {
    val secret = StandInService.enableTotp(annId)
    startSignIn(password = true)
    show(Factor("totp"), second = true)
    // The authenticator code is computed from the secret that enableTotp returned.
    typeCode(StandInService.totpCode(secret))
    compose.waitForIdle()
    assertEquals(1, done)
  }

  @Test
  fun aResetCodeLeadsToSettingANewPassword() {
    startSignIn()
    show(Factor("reset_password_email_code", "ann@acme.com"))
    compose.onNodeWithText("Reset password").assertExists()
    typeSentCode("ann@acme.com")
    compose.waitForIdle()
    // A correct reset code pushes the set-new-password destination instead of completing the
    // sign-in.
    assertEquals(AuthDestination.SignInSetNewPassword, stack.last())
  }

  @Test
  fun aNewDeviceIsTrustedWithAnEmailCode() {
    // With client trust on, the password sign-in needs a trust step, which an email code completes
    // as a second factor.
    StandInService.settings.clientTrust = true
    assertEquals(SignIn.Status.NEEDS_CLIENT_TRUST, startSignIn(password = true).status)
    show(Factor("email_code", "ann@acme.com"), second = true)
    typeSentCode("ann@acme.com")
    compose.waitForIdle()
    assertNotNull(Clerk.user)
  }

  @Test
  fun openingTheEmailLinkSignsIn() {
    startSignIn()
    compose.setContent { SignInFactorOneEmailLinkView(authState) }
    compose.waitForIdle()
    // The last value sent to the address is passed to openEmailLink, which completes the sign-in
    // the screen is waiting on.
    StandInService.openEmailLink(StandInService.lastCodeTo("ann@acme.com")!!)
    compose.waitForIdle()
    assertEquals(1, done)
  }

  @Test
  fun anEmailLinkSendFailureShowsItsMessage() {
    StandInService.settings.emailLinkEnabled = false
    startSignIn()
    compose.setContent { SignInFactorOneEmailLinkView(authState) }
    // The send failure arrives asynchronously, so the test waits for the message to appear.
    compose.waitUntil { compose.onAllNodesWithText("Email links are turned off").fetchSemanticsNodes().isNotEmpty() }
  }

  @Test
  fun aWrongCodeShowsTheErrorAndStays() {
    startSignIn()
    show(Factor("email_code", "ann@acme.com"))
    // Picks whichever of two fixed codes differs from the one sent, so the attempt always fails.
    typeCode(if (StandInService.lastCodeTo("ann@acme.com") == "000000") "111111" else "000000")
    compose.onNodeWithText("Incorrect code").assertExists()
    assertNull(Clerk.user)
    assertEquals(0, done)
  }

  @Test
  fun resendSendsANewCodeAfterTheCountdown() {
    startSignIn()
    show(Factor("email_code", "ann@acme.com"))
    // A 30-second countdown comes first; moving the compose clock forward 31,000 ms passes it and
    // enables resend.
    compose.onNodeWithText("Resend code in 30 s").assertExists()
    compose.mainClock.advanceTimeBy(31_000)
    compose.onNodeWithText("Resend code").performClick()
    // Two messages, the first send and the resend; the fresh code typed next must sign in.
    assertEquals(2, StandInService.outbox.count { it.address == "ann@acme.com" })
    typeSentCode("ann@acme.com")
    compose.waitForIdle()
    assertEquals(1, done)
  }

  @Test
  fun anUnsupportedFactorReroutesTheSignIn() {
    startSignIn()
    show(Factor("totp"))
    compose.waitForIdle()
    // An authenticator factor offered as the first factor is not accepted here, and the screen
    // reroutes to the password first-factor destination.
    assertEquals(AuthDestination.SignInFactorOne("password"), stack.last())
  }

  @Test
  fun anUnknownStrategyThrows() {
    val signIn = startSignIn()
    val error = assertThrows(IllegalStateException::class.java) {
      // The coroutine is called directly with a strategy it does not know, and it must throw
      // IllegalStateException naming that strategy.
      runBlocking { SignInFactorAttemptCoroutine(Factor("carrier_pigeon"), SignInFactorCodeViewModel(), signIn, "1", false, {}, {}) }
    }
    assertEquals("Unsupported strategy: carrier_pigeon", error.message)
  }
}
