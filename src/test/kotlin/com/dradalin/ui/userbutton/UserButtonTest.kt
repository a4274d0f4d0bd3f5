/*
 * Tests UserButton, an avatar that opens a user sheet, covering sign-out success and failure,
 * forced multi-factor setup, the no-session case and telemetry. Each test resets StandInService
 * and seeds one user with a name and phone number, and most tests sign that user in before
 * composing. The avatar is found by its content description, and its absence is how the tests
 * detect that the button is hidden.
 */
package com.dradalin.ui.userbutton

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.dradalin.api.Clerk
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

@RunWith(RobolectricTestRunner::class)
class UserButtonTest {
  @get:Rule val compose = createComposeRule()

  private lateinit var annId: String

  @Before
  fun seed() {
    StandInService.reset()
    annId = StandInService.createUser("ann@acme.com", firstName = "Ann", lastName = "Lee", phoneNumber = "+15550100").id
  }

  private fun click(text: String) = compose.onNode(hasText(text) and hasClickAction()).performClick()

  private val avatar get() = compose.onNodeWithContentDescription("Open the user menu")

  @Test
  fun theSheetSignsOutAndTheButtonHides() {
    StandInService.signIn(annId)
    var signedOut = 0
    compose.setContent { UserButton(onSignedOut = { signedOut++ }) }
    avatar.performClick()
    compose.onNodeWithText("Ann Lee").assertExists()
    click("Sign out")
    compose.waitForIdle()
    assertNull(Clerk.user)
    assertEquals(1, signedOut)
    // After sign-out the user is cleared, onSignedOut has run once and the avatar is no longer
    // shown.
    avatar.assertDoesNotExist()
  }

  @Test
  fun aFailedSignOutShowsTheErrorAndKeepsTheSheet() {
    StandInService.signIn(annId)
    compose.setContent { UserButton() }
    avatar.performClick()
    // The outage is switched on only after the sheet is open, so only the sign-out call fails. The
    // error and the sheet's Manage account entry must both stay visible.
    StandInService.settings.outage = true
    click("Sign out")
    compose.onNodeWithText("The service is unavailable. Try again later.").assertExists()
    compose.onNodeWithText("Manage account").assertExists()
    StandInService.settings.outage = false
  }

  @Test
  fun forcedMfaOpensTheAuthFlowUntilResolved() {
    // forceMfa is set before sign-in, so the session starts out needing a second factor and the
    // button shows the setup flow right away.
    StandInService.settings.forceMfa = true
    StandInService.signIn(annId)
    compose.setContent { UserButton() }
    compose.onNodeWithText("Set up two-step verification").assertExists()
    // Picking SMS code and then the seeded phone number turns on a second factor; with the default
    // dismissal, the setup screen then goes away.
    click("SMS code")
    click("+15550100")
    compose.waitForIdle()
    assertEquals(0, compose.onAllNodesWithText("Set up two-step verification").fetchSemanticsNodes().size)
  }

  @Test
  fun withoutDismissOnResolveTheBackupCodesStayUntilDone() {
    StandInService.settings.forceMfa = true
    StandInService.signIn(annId)
    // With dismissAuthOnMfaResolved false, the flow stays open after the method is on, and only
    // the Done click closes it.
    compose.setContent { UserButton(dismissAuthOnMfaResolved = false) }
    click("SMS code")
    click("+15550100")
    click("Done")
    compose.waitForIdle()
    assertEquals(0, compose.onAllNodesWithText("Set up two-step verification").fetchSemanticsNodes().size)
  }

  @Test
  fun withoutASessionNothingShows() {
    compose.setContent { UserButton() }
    avatar.assertDoesNotExist()
  }

  @Test
  fun appearingRecordsTheUserButtonEvent() {
    StandInService.signIn(annId)
    // The telemetry collector keeps events from earlier work, so the count is taken before
    // composing and exactly one new event must name UserButton as its view.
    val before = libraryTelemetryCollector.events.size
    compose.setContent { UserButton() }
    compose.waitForIdle()
    assertEquals("UserButton", libraryTelemetryCollector.events.drop(before).single().payload["view"])
    // Signs out afterwards so the Clerk session does not stay set.
    runBlocking { Clerk.auth.signOut() }
  }
}
