/*
 * Drives the organization members screen under Robolectric against a service seeded fresh before
 * each test, and checks both what the screen shows and what the service holds afterwards. seed
 * builds one organization with an admin, a second member, one pending invitation and one
 * membership request. showAs signs a user in, makes that organization active and only then
 * composes the view, because the view is handed the active membership read at that moment.
 * memberIds reads memberships straight from the service, so its assertions prove that a UI action
 * reached the service and did not just change the screen.
 */
package com.dradalin.ui.organizationprofile

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.dradalin.api.Clerk
import com.dradalin.api.organizations.Organization
import com.dradalin.api.standin.StandInService
import com.dradalin.ui.organizationprofile.members.OrganizationMembersView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OrganizationMembersViewTest {
  @get:Rule val compose = createComposeRule()

  private lateinit var org: Organization
  private lateinit var annId: String
  private lateinit var bobId: String

  @Before
  fun seed() {
    // Reset comes first so that users and organizations from earlier tests cannot leak in; the
    // counts asserted below (two members, one invitation, one request) depend on it.
    StandInService.reset()
    annId = StandInService.createUser("ann@acme.com", firstName = "Ann", lastName = "Lee").id
    bobId = StandInService.createUser("bob@acme.com", firstName = "Bob", lastName = "Smith").id
    // This user is never added as a member and only requests membership below, so it shows under
    // Requests and not under Members.
    val eve = StandInService.createUser("eve@acme.com").id
    // The creating user becomes the admin, which is why showing the screen as annId exposes the
    // row actions while the second member sees none.
    org = StandInService.createOrganization("Acme", adminUserId = annId)
    StandInService.addMember(org.id, bobId)
    StandInService.invite(org.id, "dan@acme.com")
    StandInService.requestMembership(org.id, eve)
  }

  private fun showAs(userId: String) {
    val session = StandInService.signIn(userId)
    // runBlocking waits until the session switch finishes, so the active membership is set before
    // setContent reads it; the !! throws if the organization did not become active.
    runBlocking { Clerk.auth.setActive(session.id, org.id) }
    compose.setContent { OrganizationMembersView(org, Clerk.organizationMembership!!, onBack = {}) }
  }

  /**
   * Each entry pairs a member's user id with its role as the service stores it; the !! assumes
   * every membership carries public user data.
   */
  private fun memberIds() = StandInService.membershipsOf(org.id).map { it.publicUserData!!.userId to it.role }

  @Test
  fun listsMembersInvitationsAndRequests() {
    showAs(annId)
    compose.onNodeWithText("Ann Lee").assertExists()
    compose.onNodeWithText("Bob Smith").assertExists()
    compose.onNodeWithText("Members (2)").assertExists()
    compose.onNodeWithText("Invitations (1)").performClick()
    compose.onNodeWithText("dan@acme.com").assertExists()
    compose.onNodeWithText("Requests (1)").performClick()
    compose.onNodeWithText("eve@acme.com").assertExists()
  }

  @Test
  fun removingAMemberDropsItFromTheListAndTheOrganization() {
    showAs(annId)
    // Index 0 is expected to be the second member's menu: the removal below makes that member's
    // row disappear, not the admin's.
    compose.onAllNodesWithContentDescription("More actions")[0].performClick()
    compose.onNodeWithText("Remove member").performClick()
    compose.onNodeWithText("Bob Smith").assertDoesNotExist()
    compose.onNodeWithText("Members (1)").assertExists()
    // Only the admin is left in the service after the removal.
    assertEquals(listOf(annId), memberIds().map { it.first })
  }

  @Test
  fun changingARoleUpdatesTheRowAndTheOrganization() {
    showAs(annId)
    compose.onAllNodesWithContentDescription("More actions")[0].performClick()
    compose.onNodeWithText("Make Admin").performClick()
    // Once the only non-admin is promoted, no row shows the Member role label any more.
    compose.onNodeWithText("Member").assertDoesNotExist()
    assertEquals(StandInService.ADMIN, memberIds().first { it.first == bobId }.second)
  }

  @Test
  fun revokingAnInvitation() {
    showAs(annId)
    compose.onNodeWithText("Invitations (1)").performClick()
    compose.onNodeWithText("Revoke invitation").performClick()
    compose.onNodeWithText("dan@acme.com").assertDoesNotExist()
    compose.onNodeWithText("Invitations (0)").assertExists()
  }

  @Test
  fun acceptingAndRejectingRequests() {
    val fay = StandInService.createUser("fay@acme.com").id
    StandInService.requestMembership(org.id, fay)
    showAs(annId)
    // The extra request makes two. Accept at index 0 takes the first listed request, which the
    // next line expects to be the earlier one, so only one Reject button is left for the second
    // request.
    compose.onNodeWithText("Requests (2)").performClick()
    compose.onNodeWithText("eve@acme.com").assertExists()
    compose.onAllNodesWithText("Accept")[0].performClick()
    compose.onNodeWithText("eve@acme.com").assertDoesNotExist()
    compose.onNodeWithText("Reject").performClick()
    compose.onNodeWithText("Requests (0)").assertExists()
    // Three memberships are the admin, the second member and the accepted requester. The rejected
    // requester never becomes a member.
    assertEquals(3, memberIds().size)
    assertNull(memberIds().firstOrNull { it.first == fay })
  }

  @Test
  fun searchNarrowsTheMembers() {
    showAs(annId)
    // The search box is the only text field. Typing alone is not asserted to filter; the search
    // button press below applies the query.
    compose.onNode(hasSetTextAction()).performTextInput("bob")
    compose.onNodeWithContentDescription("Search members").performClick()
    compose.onNodeWithText("Bob Smith").assertExists()
    compose.onNodeWithText("Ann Lee").assertDoesNotExist()
    compose.onNodeWithText("Members (1)").assertExists()
  }

  @Test
  fun loadMoreAppendsTheNextPage() {
    // Ten more members make twelve. The last one added is missing from the first page, and after
    // one load the Load more button is gone, so the second page ends the list.
    repeat(10) { StandInService.addMember(org.id, StandInService.createUser("user$it@acme.com").id) }
    showAs(annId)
    compose.onNodeWithText("user9@acme.com").assertDoesNotExist()
    compose.onNodeWithText("Load more").performScrollTo().performClick()
    compose.onNodeWithText("user9@acme.com").assertExists()
    compose.onNodeWithText("Load more").assertDoesNotExist()
  }

  @Test
  fun aFailedMutationShowsItsMessageAndKeepsTheList() {
    showAs(annId)
    // Removing the member through the service after the screen has loaded leaves a stale row. The
    // UI removal then fails with the service's not-found message, and the list and count must stay
    // as loaded instead of dropping the row.
    StandInService.removeMember(org.id, bobId)
    compose.onAllNodesWithContentDescription("More actions")[0].performClick()
    compose.onNodeWithText("Remove member").performClick()
    compose.onNodeWithText("Membership not found").assertExists()
    compose.onNodeWithText("Bob Smith").assertExists()
    compose.onNodeWithText("Members (2)").assertExists()
  }

  @Test
  fun aMemberSeesNoActions() {
    // Shown as the non-admin member, who can see rows and roles but gets no actions.
    showAs(bobId)
    compose.onNodeWithText("Ann Lee").assertExists()
    compose.onNodeWithText("Admin").assertExists()
    compose.onNodeWithContentDescription("More actions").assertDoesNotExist()
    compose.onNodeWithText("Invite members").assertDoesNotExist()
    // The invitations tab is hidden altogether for a non-admin, not just shown empty.
    compose.onNodeWithText("Invitations (1)").assertDoesNotExist()
  }
}
