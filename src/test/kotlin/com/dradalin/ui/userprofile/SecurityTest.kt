/*
 * Exercises the security parts of the user profile: SMS and authenticator-app second factors, the
 * forced-MFA session task, the signed-in device list and device sign-out, account deletion, text
 * contrast in the delete section and connecting a Google account. Each test resets StandInService
 * and signs in a seeded user with a phone number before composing. Results are checked on screen
 * and on Clerk's user, current session and active-session list. Tests that switch the outage
 * setting on switch it off again before the later calls that must succeed.
 */
package com.dradalin.ui.userprofile

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.dradalin.api.Clerk
import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.session.Session
import com.dradalin.api.session.requiresForcedMfa
import com.dradalin.api.standin.StandInService
import com.dradalin.api.user.activeSessions
import com.dradalin.ui.sessiontask.mfa.SessionTaskMfaView
import com.dradalin.ui.userprofile.security.delete.UserProfileDeleteAccountSection
import com.dradalin.ui.userprofile.security.device.sortedForDeviceDisplay
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class SecurityTest {
  @get:Rule val compose = createComposeRule()

  private lateinit var annId: String

  @Before
  fun seed() {
    StandInService.reset()
    annId = StandInService.createUser("ann@acme.com", firstName = "Ann", phoneNumber = "+15550100").id
    StandInService.signIn(annId)
  }

  /**
   * performScrollTo brings the node into view inside its scrolling parent before the click;
   * sheetClick skips that step for nodes outside the scrolling profile.
   */
  private fun click(text: String) = compose.onNode(hasText(text) and hasClickAction()).performScrollTo().performClick()

  private fun sheetClick(text: String) = compose.onNode(hasText(text) and hasClickAction()).performClick()

  /**
   * Builds a TOTP code from a base-32 secret at the current time shifted by offset milliseconds.
   */
  private fun typeTotp(secret: String, offset: Long = 0) =
    compose.onNode(hasSetTextAction()).performTextInput(StandInService.totpCode(StandInService.fromBase32(secret), System.currentTimeMillis() + offset))

  @Test
  fun smsMfaGivesBackupCodes() {
    compose.setContent { UserProfileView() }
    click("Add SMS code")
    sheetClick("+15550100")
    compose.onNodeWithText("SMS code is on.", substring = true).assertExists()
    // Turning SMS on reserves the only phone number for the second factor and also enables backup
    // codes.
    assertTrue(Clerk.user!!.phoneNumbers.single().reservedForSecondFactor && Clerk.user!!.backupCodeEnabled)
  }

  @Test
  fun smsMfaWithANewNumberReturnsToTheSetUp() {
    compose.setContent { UserProfileView() }
    click("Add SMS code")
    // A number added during setup must first be verified with the code sent to it before it can be
    // chosen.
    click("Add phone number")
    compose.onNode(hasSetTextAction()).performTextInput("+15550101")
    click("Add")
    compose.waitForIdle()
    compose.onNode(hasSetTextAction()).performTextInput(StandInService.lastCodeTo("+15550101")!!)
    sheetClick("+15550101")
    compose.onNodeWithText("Done").assertExists()
    // Exactly one number is reserved, and it is the newly added one.
    assertEquals("+15550101", Clerk.user!!.phoneNumbers.single { it.reservedForSecondFactor }.phoneNumber)
  }

  @Test
  fun anAuthenticatorAppNeedsTheRightCode() {
    compose.setContent { UserProfileView() }
    click("Add authenticator app")
    // Matches 32 characters from the base-32 alphabet A to Z and 2 to 7; the matcher finds the
    // node that shows the secret, and its first text is read as the secret.
    val base32 = Regex("[A-Z2-7]{32}")
    val secretNode = compose.onNode(SemanticsMatcher("a base-32 secret") { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { base32.matches(it.text) } })
    val secret = secretNode.fetchSemanticsNode().config[SemanticsProperties.Text].first().text
    click("Continue")
    // A code for ten minutes ahead should be rejected, with the secret still shown for another
    // try.
    typeTotp(secret, offset = 600_000)
    compose.onNodeWithText("Incorrect code").assertExists()
    secretNode.assertExists()
    // Replacing the entry with the code for the current time completes the setup.
    compose.onNode(hasSetTextAction()).performTextReplacement(StandInService.totpCode(StandInService.fromBase32(secret)))
    compose.onNodeWithText("Done").assertExists()
    assertTrue(Clerk.user!!.totpEnabled)
  }

  @Test
  @Config(qualifiers = "h800dp")
  fun sessionTaskMfaResolvesOnceAMethodIsOn() {
    StandInService.settings.forceMfa = true
    // The client is refreshed so the session, signed in during seed, reflects forceMfa being set
    // afterwards.
    runBlocking { Clerk.refreshClient() }
    assertTrue(Clerk.sessionFlow.value!!.requiresForcedMfa)
    var resolved = 0
    compose.setContent { SessionTaskMfaView(onSessionTaskResolved = { resolved++ }) }
    sheetClick("SMS code")
    sheetClick("+15550100")
    compose.waitForIdle()
    // Switching a method on is not enough; resolution is reported only after Done is clicked.
    assertEquals(0, resolved)
    sheetClick("Done")
    compose.waitForIdle()
    assertEquals(1, resolved)
  }

  @Test
  fun withoutMfaMethodsTheTaskShowsHelp() {
    // With both methods disabled, the task has no way to finish and shows the help entry instead.
    StandInService.settings.mfaPhoneCodeEnabled = false
    StandInService.settings.mfaAuthenticatorAppEnabled = false
    compose.setContent { SessionTaskMfaView(onSessionTaskResolved = {}) }
    compose.onNodeWithText("Get help").assertExists()
  }

  @Test
  fun devicesListAndSignOutOthers() {
    // Two more sessions on other devices make three in the list.
    StandInService.signIn(annId, onThisDevice = false, device = "Mac · Chrome")
    StandInService.signIn(annId, onThisDevice = false, device = "iPad")
    compose.setContent { UserProfileView() }
    compose.onNodeWithText("This device").assertExists()
    // Clicking the first remaining sign-out button twice signs out both other devices, as the
    // assertions that follow confirm.
    repeat(2) { compose.onAllNodes(hasText("Sign out of device") and hasClickAction())[0].performScrollTo().performClick() }
    compose.onNodeWithText("iPad").assertDoesNotExist()
    compose.onNodeWithText("Mac · Chrome").assertDoesNotExist()
    // Only the current session remains active.
    assertEquals(listOf(Clerk.sessionFlow.value!!.id), runBlocking { (Clerk.user!!.activeSessions() as ClerkResult.Success).value.map { it.id } })
  }

  @Test
  fun aFailedSignOutOfADeviceIsShown() {
    StandInService.signIn(annId, onThisDevice = false, device = "Mac · Chrome")
    compose.setContent { UserProfileView() }
    compose.onNodeWithText("Mac · Chrome").assertExists()
    StandInService.settings.outage = true
    click("Sign out of device")
    compose.onNodeWithText("The service is unavailable. Try again later.").assertExists()
    StandInService.settings.outage = false
    // The failed sign-out leaves both sessions active.
    assertEquals(2, runBlocking { (Clerk.user!!.activeSessions() as ClerkResult.Success).value.size })
  }

  @Test
  fun devicesSortThisOneFirstThenMostRecent() {
    val current = Clerk.sessionFlow.value!!
    fun session(id: String, at: Long) = current.copy(id = id, lastActiveAt = at)
    // The current session is listed first even with lastActiveAt 0; the others follow by recency,
    // 9 before 1.
    val sorted = listOf(session("old", 1), current.copy(lastActiveAt = 0), session("new", 9)).sortedForDeviceDisplay()
    assertEquals(listOf(current.id, "new", "old"), sorted.map(Session::id))
  }

  @Test
  fun deletingTheAccountNeedsDeleteInCapitals() {
    compose.setContent { UserProfileView() }
    click("Delete account")
    // Lowercase input keeps the button disabled.
    compose.onNode(hasSetTextAction()).performTextInput("delete")
    compose.onNode(hasText("Delete account") and hasClickAction()).assertIsNotEnabled()
    compose.onNode(hasSetTextAction()).performTextReplacement("DELETE")
    StandInService.settings.outage = true
    // The exact capitals enable the button. The first attempt, made during the outage, shows the
    // error; the second deletes the account and clears the user.
    compose.onNode(hasText("Delete account") and hasClickAction()).assertIsEnabled().performClick()
    compose.onNodeWithText("The service is unavailable. Try again later.").assertExists()
    StandInService.settings.outage = false
    compose.onNode(hasText("Delete account") and hasClickAction()).performClick()
    compose.waitForIdle()
    assertNull(Clerk.user)
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  fun theAccountSectionsTextStandsOutFromItsBackground() {
    lateinit var view: View
    compose.setContent { view = LocalView.current; UserProfileDeleteAccountSection(onDelete = {}) }
    // Draws the hosting view into an ARGB bitmap once composition is idle.
    val bitmap = compose.runOnIdle { Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) } }
    for (text in listOf("ACCOUNT", "Delete account")) {
      val box = compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot
      // Collects the red channel, bits 16 to 23 of each ARGB pixel, over the text's bounds. A
      // spread above 64 out of 255 means the text pixels differ clearly from the background.
      val reds = (box.left.toInt() until box.right.toInt()).flatMap { x -> (box.top.toInt() until box.bottom.toInt()).map { y -> bitmap.getPixel(x, y) shr 16 and 0xFF } }
      assertTrue(text, reds.max() - reds.min() > 64)
    }
  }

  @Test
  fun connectingAGoogleAccount() {
    // With a Google account on the device, connecting adds a row that shows the provider and that
    // address.
    StandInService.settings.deviceGoogleEmail = "ann@gmail.com"
    compose.setContent { UserProfileView() }
    click("Connect Google account")
    compose.onNodeWithText("Google · ann@gmail.com").assertExists()
  }
}
