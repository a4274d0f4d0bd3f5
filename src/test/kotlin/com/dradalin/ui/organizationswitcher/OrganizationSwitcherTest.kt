/*
 * Tests the organization switcher: its list of the user's memberships, invitations and
 * suggestions, switching, joining, paging, a failed load with retry, the trigger label with and
 * without an active organization, and when it stays hidden. seed gives the user two organizations
 * it administers, an invitation to a third, and a suggestion for a fourth through a domain
 * matching the user's email. It then makes a session active on the first. open composes the
 * switcher and clicks the trigger, which shows the active organization's name, to open the list.
 */
package com.dradalin.ui.organizationswitcher

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.dradalin.api.Clerk
import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.organizations.OrganizationDomain
import com.dradalin.api.standin.StandInService
import com.dradalin.api.user.User
import com.dradalin.api.user.update
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OrganizationSwitcherTest {
  @get:Rule val compose = createComposeRule()

  private lateinit var annId: String
  private lateinit var gammaId: String
  private lateinit var deltaId: String

  @Before
  fun seed() {
    StandInService.reset()
    annId = StandInService.createUser("ann@acme.com", firstName = "Ann").id
    val other = StandInService.createUser("o@other.com").id
    val acme = StandInService.createOrganization("Acme", adminUserId = annId)
    StandInService.createOrganization("Beta", adminUserId = annId)
    gammaId = StandInService.createOrganization("Gamma", adminUserId = other).id
    // The invitation goes to the user's own address, so it is listed with an Accept action.
    StandInService.invite(gammaId, "ann@acme.com")
    deltaId = StandInService.createOrganization("Delta", adminUserId = other).id
    // The domain matches the user's email domain in automatic-suggestion mode, which makes the
    // organization a suggestion with a request-to-join action.
    StandInService.addDomain(deltaId, "acme.com", mode = OrganizationDomain.EnrollmentMode.AUTOMATIC_SUGGESTION)
    runBlocking { Clerk.auth.setActive(StandInService.signIn(annId).id, acme.id) }
  }

  private fun open(mode: OrganizationSwitcherDisplayMode = OrganizationSwitcherDisplayMode.Normal) {
    compose.setContent { OrganizationSwitcher(displayMode = mode) }
    compose.onNodeWithText("Acme").performClick()
  }

  @Test
  fun switchingToAnotherOrganizationMakesItActive() {
    open()
    // Manage shows for the active organization; after the switch it is no longer on screen.
    compose.onNodeWithText("Manage").assertExists()
    compose.onNodeWithText("Gamma").assertExists()
    compose.onNodeWithText("Delta").assertExists()
    compose.onNodeWithText("Beta").performClick()
    compose.waitForIdle()
    assertEquals("Beta", Clerk.organization?.name)
    compose.onNodeWithText("Manage").assertDoesNotExist()
    // Leaving one organization and creating another directly in the service, then reopening
    // through the new active name, checks that the list is fetched again on opening rather than
    // kept from before.
    StandInService.leaveOrganization(annId, Clerk.user!!.organizationMemberships.first { it.organization.name == "Acme" }.organization.id)
    StandInService.createOrganization("Zeta", adminUserId = annId)
    compose.onNodeWithText("Beta").performClick()
    compose.onNodeWithText("Zeta").assertExists()
    compose.onNodeWithText("Acme").assertDoesNotExist()
  }

  @Test
  fun acceptingAnInvitationJoins() {
    open()
    compose.onNodeWithText("Accept").performClick()
    compose.onNodeWithText("Joined").assertExists()
    assertTrue(Clerk.user!!.organizationMemberships.any { it.organization.id == gammaId })
    // Two nodes show the joined organization's name after acceptance.
    assertEquals(2, compose.onAllNodesWithText("Gamma").fetchSemanticsNodes().size)
  }

  @Test
  fun acceptingASuggestionRequestsToJoin() {
    open()
    compose.onNodeWithText("Request to join").performClick()
    compose.onNodeWithText("Requested").assertExists()
    // Signs in as the suggested organization's only member, its admin, before reading its pending
    // requests.
    StandInService.signIn(StandInService.membershipsOf(deltaId).single().publicUserData!!.userId)
    val requests = StandInService.membershipRequests(deltaId, 0, 10, "pending") as ClerkResult.Success
    assertEquals(listOf("ann@acme.com"), requests.value.data.map { it.publicUserData?.identifier })
  }

  @Test
  fun loadMoreAppendsMemberships() {
    // Ten more organizations make twelve memberships; the last one is off the first page. Index 0
    // below takes the first Load more button.
    repeat(10) { StandInService.createOrganization("Org $it", adminUserId = annId) }
    open()
    compose.onNodeWithText("Org 9").assertDoesNotExist()
    compose.onAllNodesWithText("Load more")[0].performScrollTo().performClick()
    compose.onNodeWithText("Org 9").assertExists()
  }

  @Test
  fun aFailedLoadShowsTheErrorAndRetryReloads() {
    compose.setContent { OrganizationSwitcher() }
    // The outage is switched on after composing but before opening, so the trigger still shows the
    // name while the list load fails.
    StandInService.settings.outage = true
    compose.onNodeWithText("Acme").performClick()
    // The error shows up only after the load finishes, so the test waits for it instead of
    // asserting at once.
    compose.waitUntil { compose.onAllNodesWithText("The service is unavailable. Try again later.").fetchSemanticsNodes().isNotEmpty() }
    StandInService.settings.outage = false
    compose.onNodeWithText("Retry").performClick()
    compose.onNodeWithText("Beta").assertExists()
  }

  @Test
  fun withoutAnActiveOrganizationTheTriggerFollowsTheUser() {
    // Clearing the active organization makes the trigger show the user's name. The update below
    // must show up without recomposing by hand.
    runBlocking { Clerk.auth.setActive(Clerk.sessionFlow.value!!.id, null) }
    compose.setContent { OrganizationSwitcher() }
    compose.onNodeWithText("Ann").assertExists()
    runBlocking { Clerk.user!!.update(User.UpdateParams(first_name = "Anna")) }
    compose.onNodeWithText("Anna").assertExists()
  }

  @Test
  fun createStartsFromTheCreationDefaults() {
    open()
    compose.onNodeWithText("Create organization").performClick()
    // The create form is expected to open with a text field already holding that name.
    compose.onNode(hasSetTextAction() and hasText("Acme")).assertExists()
  }

  @Test
  fun compactModeShowsNoName() {
    compose.setContent { OrganizationSwitcher(displayMode = OrganizationSwitcherDisplayMode.Compact) }
    compose.onNodeWithText("Acme").assertDoesNotExist()
  }

  @Test
  fun hiddenWithoutASessionOrWithOrganizationsOff() {
    // With organizations off, the switcher shows nothing. After they are turned back on, signing
    // out also hides it, while the root stays composed.
    StandInService.settings.organizationsEnabled = false
    compose.setContent { OrganizationSwitcher() }
    compose.onNodeWithText("Acme").assertDoesNotExist()
    StandInService.settings.organizationsEnabled = true
    runBlocking { Clerk.auth.signOut() }
    compose.onRoot().assertExists()
    compose.onNodeWithText("Acme").assertDoesNotExist()
  }
}
