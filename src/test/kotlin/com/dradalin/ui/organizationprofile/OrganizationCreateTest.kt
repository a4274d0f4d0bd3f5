/*
 * Tests organization creation through OrganizationCreateFlowView and
 * SessionTaskCreateOrganizationView against StandInService. Before each test, the service is reset
 * and a user is signed in, so creation has a session to attach the new organization to. Tests type
 * a name, press Create, and check the derived slug, the active organization, the user's role and
 * how often `onDone` or `onResolved` ran. A taken slug and a blank name cover the failure and
 * disabled paths.
 */
package com.dradalin.ui.organizationprofile

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.dradalin.api.Clerk
import com.dradalin.api.standin.StandInService
import com.dradalin.ui.organizationprofile.create.OrganizationCreateFlowView
import com.dradalin.ui.sessiontask.organization.SessionTaskCreateOrganizationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Each test composes one flow view and counts its completion callback in `done`.
 */
@RunWith(RobolectricTestRunner::class)
class OrganizationCreateTest {
  @get:Rule val compose = createComposeRule()

  private var done = 0

  @Before
  fun seed() {
    StandInService.reset()
    StandInService.signIn(StandInService.createUser("ann@acme.com").id)
  }

  /**
   * A getter, so each use queries the current tree again after recomposition.
   */
  private val create get() = compose.onNode(hasText("Create organization") and hasClickAction())

  private fun typeName(name: String) = compose.onNodeWithText("Organization name").performTextInput(name)

  @Test
  fun creatingMakesTheUserAdminOfTheActiveOrganizationThenOffersInvites() {
    compose.setContent { OrganizationCreateFlowView(onDone = { done++ }) }
    typeName("Acme Labs")
    // The slug is derived from the name as it is typed, so "Acme Labs" shows as "acme-labs".
    compose.onNodeWithText("acme-labs").assertExists()
    create.performClick()
    compose.onNodeWithText("Send invitations").assertExists()
    // Creating the organization makes it active, with the creator as ADMIN, before the invite step
    // is shown.
    assertEquals("Acme Labs" to "acme-labs", Clerk.organization!!.name to Clerk.organization!!.slug)
    assertEquals(StandInService.ADMIN, Clerk.organizationMembership!!.role)
    compose.onNodeWithText("Skip").performClick()
    assertEquals(1, done)
  }

  @Test
  fun withoutTheInviteStepCreatingFinishes() {
    compose.setContent { OrganizationCreateFlowView(onDone = { done++ }, showInviteStep = false) }
    typeName("Acme")
    create.performClick()
    compose.waitForIdle()
    assertEquals(1, done)
    compose.onNodeWithText("Send invitations").assertDoesNotExist()
  }

  @Test
  fun aBlankNameKeepsCreateDisabled() {
    compose.setContent { OrganizationCreateFlowView(onDone = { done++ }) }
    create.assertIsNotEnabled()
    // A name of only spaces still counts as blank and keeps Create disabled.
    typeName("   ")
    create.assertIsNotEnabled()
  }

  @Test
  fun aTakenSlugShowsTheMessageAndStays() {
    // Another user already holds the slug "acme", which typing "Acme" would derive.
    StandInService.createOrganization("Acme", "acme", adminUserId = StandInService.createUser("o@o.com").id)
    compose.setContent { OrganizationCreateFlowView(onDone = { done++ }) }
    typeName("Acme")
    create.performClick()
    // The error arrives asynchronously, so the test polls until it is shown and then checks that
    // the form, no active organization and `done == 0` remain.
    compose.waitUntil { compose.onAllNodesWithText("That slug is taken").fetchSemanticsNodes().isNotEmpty() }
    create.assertExists()
    assertNull(Clerk.organization)
    assertEquals(0, done)
  }

  @Test
  fun theSessionTaskCreatesAndActivatesThenResolves() {
    var resolved = 0
    compose.setContent { SessionTaskCreateOrganizationView(onResolved = { resolved++ }) }
    typeName("Acme")
    create.performClick()
    // The session-task view creates and activates the organization, then calls `onResolved` once.
    compose.waitForIdle()
    assertEquals("Acme", Clerk.organization?.name)
    assertEquals(1, resolved)
  }
}
