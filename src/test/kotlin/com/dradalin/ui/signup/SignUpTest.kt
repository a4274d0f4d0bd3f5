/*
 * Tests sign-up by email code and by email link, along with collecting missing fields and profile
 * names. The tests mix composable screens with direct calls on the view models and the SignUp API.
 * Each test resets StandInService, creates a sign-up through the API and then shows a view that
 * continues it, reading sent codes back with lastCodeTo. Completion is observed through the done
 * counter that AuthState's callback increments, the back stack's last entry, the signed-in user on
 * Clerk, or the view models' state flows.
 */
package com.dradalin.ui.signup

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.navigation3.runtime.NavBackStack
import androidx.navigation3.runtime.NavKey
import com.dradalin.api.Clerk
import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.signup.SignUp
import com.dradalin.api.signup.attemptVerification
import com.dradalin.api.signup.prepareVerification
import com.dradalin.api.standin.StandInService
import com.dradalin.api.user.fullName
import com.dradalin.ui.auth.AuthDestination
import com.dradalin.ui.auth.AuthState
import com.dradalin.ui.auth.AuthenticationViewState
import com.dradalin.ui.auth.VerificationUiState
import com.dradalin.ui.signup.code.SignUpCodeField
import com.dradalin.ui.signup.code.SignUpCodeView
import com.dradalin.ui.signup.code.SignUpCodeViewModel
import com.dradalin.ui.signup.emaillink.SignUpEmailLinkView
import com.dradalin.ui.signup.emaillink.SignUpEmailLinkViewModel
import com.dradalin.ui.signup.fields.SignUpCollectFieldView
import com.dradalin.ui.signup.fields.SignUpCompleteProfileView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import signup.attemptSignUpVerification

@RunWith(RobolectricTestRunner::class)
class SignUpTest {
  @get:Rule val compose = createComposeRule()

  private val stack = NavBackStack<NavKey>(AuthDestination.AuthStart)
  private var done = 0
  private val authState = AuthState(stack) { done++ }

  @Before
  fun reset() = StandInService.reset()

  /**
   * Defaults to a sign-up with an email only; the cast throws if creation fails.
   */
  private fun startSignUp(email: String? = "new@acme.com", phone: String? = null): SignUp =
    runBlocking { (SignUp.create(email, phone) as ClerkResult.Success).value }

  /**
   * Creates a sign-up, requests an email code and submits the last code sent, leaving a verified
   * email before a profile screen is shown.
   */
  private fun verifySignUpEmail() = runBlocking {
    val signUp = startSignUp()
    signUp.prepareVerification(SignUp.PrepareVerificationParams.Strategy.EmailCode())
    signUp.attemptVerification(SignUp.AttemptVerificationParams.EmailCode(StandInService.lastCodeTo("new@acme.com")!!))
  }

  /**
   * onNode requires exactly one match, so this helper works only on screens that have a single
   * text field.
   */
  private fun typeCode(code: String) = compose.onNode(hasSetTextAction()).performTextInput(code)

  @Test
  fun anEmailCodeCompletesTheSignUp() {
    startSignUp()
    compose.setContent { SignUpCodeView(authState, SignUpCodeField.Email) }
    compose.onNodeWithText("Enter the code sent to new@acme.com").assertExists()
    // Only the code is typed and no submit button is pressed; the view is expected to verify once
    // the full code is entered.
    typeCode(StandInService.lastCodeTo("new@acme.com")!!)
    compose.waitForIdle()
    // single() also checks that the new user has exactly one email address.
    assertEquals("new@acme.com" to 1, Clerk.user?.emailAddresses?.single()?.emailAddress to done)
  }

  @Test
  fun aWrongCodeShowsTheErrorInBothStates() {
    val signUp = startSignUp()
    val model = SignUpCodeViewModel()
    runBlocking {
      signUp.prepareVerification(SignUp.PrepareVerificationParams.Strategy.EmailCode())
      // Calls the verification helper directly with a wrong code, so both of the view model's
      // flows can be read without any UI.
      attemptSignUpVerification(SignUpCodeField.Email, signUp, "wrong", model)
    }
    // The verification flow and the general state flow must carry the same message.
    assertEquals(VerificationUiState.Error("Incorrect code"), model.verification.value)
    assertEquals(AuthenticationViewState.Error("Incorrect code"), model.state.value)
  }

  @Test
  fun resendSendsANewCode() {
    startSignUp()
    compose.setContent { SignUpCodeView(authState, SignUpCodeField.Email) }
    // Advancing the composition clock by 31 seconds lets time-based state in the view run out
    // before Resend code is clicked.
    compose.mainClock.advanceTimeBy(31_000)
    compose.onNodeWithText("Resend code").performClick()
    compose.waitForIdle()
    // Two messages reach the address: the first code and the resent one.
    assertEquals(2, StandInService.outbox.count { it.address == "new@acme.com" })
  }

  @Test
  fun openingTheEmailLinkCompletesTheSignUp() {
    startSignUp()
    val verified = mutableListOf<AuthenticationViewState.Success>()
    compose.setContent { SignUpEmailLinkView("new@acme.com", onBackClick = {}, onVerified = { verified += it }) }
    // Waits until the view has sent its link, then opens it using the value recorded for the
    // address.
    compose.waitUntil { StandInService.lastCodeTo("new@acme.com") != null }
    StandInService.openEmailLink(StandInService.lastCodeTo("new@acme.com")!!)
    // The callback may report several successes, so the wait continues until one of them carries a
    // complete sign-up.
    compose.waitUntil { verified.any { (it as? AuthenticationViewState.Success.SignUp)?.signUp?.status == SignUp.Status.COMPLETE } }
    assertEquals(SignUp.Status.COMPLETE, (verified.last() as AuthenticationViewState.Success.SignUp).signUp.status)
  }

  @Test
  fun emailLinkResetKeepsASuccessAndAMissingEmailEndsInError() {
    // A sign-up with only a phone number leaves sendLink with no email to use.
    startSignUp(email = null, phone = "+15550100")
    // Unconfined runs the model's coroutines on the calling thread, and idling the main looper
    // drains work posted there, so the state can be read right afterwards.
    val model = SignUpEmailLinkViewModel(Dispatchers.Unconfined)
    model.sendLink()
    ShadowLooper.idleMainLooper()
    assertEquals(AuthenticationViewState.Error(null), model.state.value)
    // resetState turns an Error back into Idle but leaves a Success unchanged. The second half
    // shows this by writing a Success into mutableState directly.
    model.resetState()
    assertEquals(AuthenticationViewState.Idle, model.state.value)
    val success = AuthenticationViewState.Success.SignUp(Clerk.client.signUp!!)
    model.mutableState.value = success
    model.resetState()
    assertEquals(success, model.state.value)
  }

  @Test
  fun aMissingPasswordIsCollected() {
    StandInService.settings.signUpRequiredFields = setOf("password")
    // Requiring only a password makes it the single missing field of a new sign-up.
    assertEquals(listOf("password"), startSignUp().missingFields)
    compose.setContent { SignUpCollectFieldView(authState, "password") }
    compose.onNode(hasSetTextAction()).performTextInput("long-enough-1")
    compose.onNodeWithText("Continue").performClick()
    compose.waitForIdle()
    // Once the password is set, the flow moves on to verifying the email address and no missing
    // fields remain.
    assertEquals(AuthDestination.SignUpCode("email_address"), stack.last())
    assertTrue(Clerk.client.signUp!!.missingFields.isEmpty())
  }

  @Test
  fun onlyTheRequiredNameIsAsked() {
    StandInService.settings.signUpRequiredFields = setOf("first_name")
    // Only first name is required, so the profile screen opens on a verified sign-up that needs
    // just that field.
    verifySignUpEmail()
    compose.setContent { SignUpCompleteProfileView(authState) }
    // Names that are not required are not asked for.
    compose.onNodeWithText("Last name").assertDoesNotExist()
    compose.onNodeWithText("First name").performTextInput("Tia")
    compose.onNodeWithText("Continue").performClick()
    compose.waitForIdle()
    assertEquals("Tia" to 1, Clerk.user?.firstName to done)
  }

  @Test
  fun namesCompleteTheProfile() {
    StandInService.settings.signUpRequiredFields = setOf("first_name", "last_name")
    verifySignUpEmail()
    compose.setContent { SignUpCompleteProfileView(authState) }
    compose.onNodeWithText("First name").performTextInput("Nia")
    compose.onNodeWithText("Last name").performTextInput("Obi")
    compose.onNodeWithText("Continue").performClick()
    compose.waitForIdle()
    // fullName joins the first and last names with a space.
    assertEquals("Nia Obi" to 1, Clerk.user?.fullName() to done)
  }
}
