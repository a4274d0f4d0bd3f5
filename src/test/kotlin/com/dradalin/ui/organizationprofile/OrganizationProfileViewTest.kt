/*
 * Exercises the organization profile screen: moving between its sub-screens, the leave and delete
 * confirmations, custom rows placed around built-in rows, the fallback when no organization is
 * active, and the telemetry event on appearance. showAs makes a session active on the seeded
 * organization and composes the view. It passes callbacks that count dismissals and leaves, plus a
 * custom route that renders a button navigating back. Inside composition it captures the system
 * back dispatcher so tests can press system back. JUnit makes a new instance for each test, so the
 * counters start at zero every time.
 */
package com.dradalin.ui.organizationprofile

import androidx.activity.OnBackPressedDispatcher
import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.dradalin.api.Clerk
import com.dradalin.api.organizations.Organization
import com.dradalin.api.standin.StandInService
import com.dradalin.ui.R
import com.dradalin.ui.core.composition.libraryTelemetryCollector
import com.dradalin.ui.organizationprofile.custom.OrganizationProfileCustomRow
import com.dradalin.ui.organizationprofile.custom.OrganizationProfileCustomRowPlacement
import com.dradalin.ui.organizationprofile.custom.OrganizationProfileRow
import com.dradalin.ui.organizationprofile.custom.OrganizationProfileRowIcon
import com.dradalin.ui.organizationprofile.custom.OrganizationProfileSection
import com.dradalin.ui.organizationprofile.custom.localOrganizationProfileCustomNavigator
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OrganizationProfileViewTest {
  @get:Rule val compose = createComposeRule()

  private lateinit var org: Organization
  private lateinit var annId: String
  private lateinit var bobId: String
  /**
   * Counts onDismiss calls; back on the root screen and system back both increase it.
   */
  private var dismissed = 0
  /**
   * Counts onOrganizationLeft calls, made after leaving, after deleting, or when no organization
   * is active.
   */
  private var left = 0
  /**
   * Assigned inside setContent, because the dispatcher owner is reachable only through a
   * CompositionLocal; reading it before the content composes throws.
   */
  private lateinit var systemBack: OnBackPressedDispatcher

  @Before
  fun seed() {
    StandInService.reset()
    annId = StandInService.createUser("ann@acme.com", firstName = "Ann", lastName = "Lee").id
    bobId = StandInService.createUser("bob@acme.com").id
    // The slug "acme" differs from the name only in case, which the leave test uses to show that
    // the confirmation compares against the exact name.
    org = StandInService.createOrganization("Acme", "acme", adminUserId = annId)
    StandInService.addMember(org.id, bobId)
  }

  /**
   * customRows defaults to empty, so the tests that don't check placement see only the built-in
   * rows.
   */
  private fun showAs(userId: String, customRows: List<OrganizationProfileCustomRow> = emptyList()) {
    runBlocking { Clerk.auth.setActive(StandInService.signIn(userId).id, org.id) }
    compose.setContent {
      OrganizationProfileView(
        customRows = customRows,
        customRouteContent = { route ->
          val navigator = localOrganizationProfileCustomNavigator.current
          TextButton(onClick = { navigator.navigateBack() }) { Text("Route $route") }
        },
        onDismiss = { dismissed++ },
        onOrganizationLeft = { left++ },
      )
      // Captured on every composition; the !! assumes the test host supplies a back-pressed
      // dispatcher owner.
      systemBack = LocalOnBackPressedDispatcherOwner.current!!.onBackPressedDispatcher
    }
  }

  /**
   * Presses the top bar's back button, found by its content description.
   */
  private fun back() = compose.onNodeWithContentDescription("Back").performClick()

  /**
   * Matching on a click action separates the confirm button from a title with the same text, such
   * as "Leave organization" used both as the screen heading and as the button.
   */
  private fun button(text: String) = compose.onNode(hasText(text) and hasClickAction())

  @Test
  fun rootOpensItsScreensAndBackReturnsThenDismisses() {
    showAs(annId)
    compose.onNodeWithText("Acme").assertExists()
    compose.onNodeWithText("Members").performClick()
    compose.onNodeWithText("Ann Lee").assertExists()
    back()
    compose.onNodeWithText("Verified domains").performClick()
    compose.onNodeWithText("Add domain").assertExists()
    back()
    compose.onNodeWithText("Edit").performClick()
    compose.onNodeWithText("Update profile").assertExists()
    back()
    // Back from each sub-screen returned to the root without dismissing, so dismissed is still 0
    // here.
    compose.onNodeWithText("Leave organization").assertExists()
    assertEquals(0, dismissed)
    back()
    assertEquals(1, dismissed)
    // The dispatcher must be called on the UI thread, hence runOnIdle. A system back press on the
    // root also dismisses, which makes the count 2.
    compose.runOnIdle { systemBack.onBackPressed() }
    assertEquals(2, dismissed)
  }

  @Test
  fun leavingNeedsTheExactNameThenEndsTheMembership() {
    showAs(bobId)
    // A plain member is not offered deletion.
    compose.onNodeWithText("Delete organization").assertDoesNotExist()
    compose.onNodeWithText("Leave organization").performClick()
    // Typing the slug's lowercase form keeps the button disabled; only replacing it with the exact
    // name enables it.
    compose.onNode(hasSetTextAction()).performTextInput("acme")
    button("Leave organization").assertIsNotEnabled()
    compose.onNode(hasSetTextAction()).performTextReplacement("Acme")
    button("Leave organization").assertIsEnabled().performClick()
    compose.waitForIdle()
    // Only the admin's membership remains once the member leaves.
    assertEquals(listOf(annId), StandInService.membershipsOf(org.id).map { it.publicUserData!!.userId })
    assertEquals(1, left)
  }

  @Test
  fun deletingRemovesTheOrganization() {
    showAs(annId)
    compose.onNodeWithText("Delete organization").performClick()
    compose.onNode(hasSetTextAction()).performTextInput("Acme")
    button("Delete organization").performClick()
    compose.waitForIdle()
    assertEquals(emptyList<Any>(), StandInService.membershipsOf(org.id))
    // Passes for any number of onOrganizationLeft calls above zero.
    assertTrue(left >= 1)
  }

  @Test
  fun customRowsArePlacedAndOpenTheirRoute() {
    val icon = OrganizationProfileRowIcon.Resource(R.drawable.ic_key)
    // The key is passed twice, so each row's visible text equals its key, which is how the rows
    // are found below.
    fun row(key: String, placement: OrganizationProfileCustomRowPlacement) = OrganizationProfileCustomRow(key, key, icon, placement)
    showAs(
      annId,
      listOf(
        row("first", OrganizationProfileCustomRowPlacement.SectionStart(OrganizationProfileSection.Profile)),
        row("afterMembers", OrganizationProfileCustomRowPlacement.After(OrganizationProfileRow.Members)),
        row("beforeLeave", OrganizationProfileCustomRowPlacement.Before(OrganizationProfileRow.LeaveOrganization)),
        row("last", OrganizationProfileCustomRowPlacement.SectionEnd(OrganizationProfileSection.Actions)),
      ),
    )
    // Expected top-to-bottom order, with each custom row sitting at its section start, section
    // end, or before or after the named built-in row.
    val order = listOf("first", "Members", "afterMembers", "Verified domains", "beforeLeave", "Leave organization", "Delete organization", "last")
    val tops = order.map { compose.onNode(hasText(it) and hasClickAction()).getUnclippedBoundsInRoot().top }
    // The tops equal their sorted copy only when each row's top edge is at or below the previous
    // row's, which confirms the order.
    assertEquals(tops.sorted(), tops)
    compose.onNodeWithText("afterMembers").performClick()
    // The route's button calls navigateBack, which must return to the root screen, where Members
    // shows again.
    compose.onNodeWithText("Route afterMembers").performClick()
    compose.onNodeWithText("Members").assertExists()
  }

  @Test
  fun withoutAnOrganizationOnOrganizationLeftRuns() {
    // No organization is made active here, so the view has nothing to show and is expected to call
    // onOrganizationLeft without any input.
    StandInService.signIn(annId)
    compose.setContent { OrganizationProfileView(onOrganizationLeft = { left++ }) }
    compose.waitForIdle()
    assertEquals(1, left)
  }

  @Test
  fun appearingRecordsTheTelemetryEvent() {
    // Only events recorded after this point count; drop(before) isolates them, and single() fails
    // on zero or on more than one.
    val before = libraryTelemetryCollector.events.size
    showAs(annId)
    compose.waitForIdle()
    assertEquals("OrganizationProfileView", libraryTelemetryCollector.events.drop(before).single().payload["view"])
  }
}
