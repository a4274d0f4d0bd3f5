/*
 * Tests the verified domains screen: adding a domain, verifying it with a code sent to an address
 * at that domain, resending, changing enrollment mode, deleting, a rejected add and paging. seed
 * makes an admin session active on a fresh organization, show composes the view with the active
 * membership, and domains() reads the service's domain list back. addDomainAndSendCode walks the
 * add flow up to the code step. There, typing "it" supplies the local part that, joined with the
 * domain, forms the address the code goes to.
 */
package com.dradalin.ui.organizationprofile

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.dradalin.api.Clerk
import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.organizations.Organization
import com.dradalin.api.organizations.OrganizationDomain
import com.dradalin.api.organizations.getDomains
import com.dradalin.api.standin.StandInService
import com.dradalin.ui.organizationprofile.domains.OrganizationVerifiedDomainsView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OrganizationVerifiedDomainsViewTest {
  @get:Rule val compose = createComposeRule()

  private lateinit var org: Organization

  @Before
  fun seed() {
    StandInService.reset()
    val ann = StandInService.createUser("ann@acme.com").id
    org = StandInService.createOrganization("Acme", adminUserId = ann)
    runBlocking { Clerk.auth.setActive(StandInService.signIn(ann).id, org.id) }
  }

  private fun show() = compose.setContent { OrganizationVerifiedDomainsView(org, Clerk.organizationMembership, onBack = {}) }

  private fun domains() = runBlocking { (org.getDomains() as ClerkResult.Success).value.data }

  private fun type(text: String) = compose.onNode(hasSetTextAction()).performTextInput(text)

  /**
   * Scrolls the target into view before clicking, since the screen can be taller than the test
   * window.
   */
  private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

  private fun addDomainAndSendCode() {
    show()
    click("Add domain")
    type("acme.com")
    click("Add")
    type("it")
    click("Send code")
  }

  @Test
  fun addedDomainIsVerifiedWithTheEmailedCode() {
    addDomainAndSendCode()
    // Reads the last code the service sent to the address formed in addDomainAndSendCode.
    type(StandInService.lastCodeTo("it@acme.com")!!)
    click("Verify")
    compose.onNodeWithText("acme.com").assertExists()
    // The status line joins the verification state and the enrollment mode.
    compose.onNodeWithText("Verified · No automatic enrollment").assertExists()
    assertEquals(true, domains().single().isVerified)
  }

  @Test
  fun aWrongCodeKeepsTheCodeStepWithItsError() {
    addDomainAndSendCode()
    // Picks whichever of two fixed codes differs from the one sent, so the entry is always wrong.
    type("000000".takeIf { it != StandInService.lastCodeTo("it@acme.com") } ?: "111111")
    click("Verify")
    compose.onNodeWithText("Incorrect code").assertExists()
    // The code step is still on screen, with its resend option.
    compose.onNodeWithText("Resend code").assertExists()
    assertEquals(false, domains().single().isVerified)
  }

  @Test
  fun resendSendsAFreshCodeThatVerifies() {
    addDomainAndSendCode()
    click("Resend code")
    // Two messages to the address, the first send and the resend; lastCodeTo then gives the newer
    // code, which must verify.
    assertEquals(2, StandInService.outbox.count { it.address == "it@acme.com" })
    type(StandInService.lastCodeTo("it@acme.com")!!)
    click("Verify")
    compose.onNodeWithText("Verified · No automatic enrollment").assertExists()
  }

  @Test
  fun enrollmentModeUpdate() {
    // A domain added straight through the service already shows as verified, so the enrollment
    // mode menu is available.
    StandInService.addDomain(org.id, "acme.com")
    show()
    click("Enrollment mode")
    compose.onNodeWithText("Automatic suggestions").performClick()
    click("Save")
    compose.onNodeWithText("Verified · Automatic suggestions").assertExists()
    assertEquals(OrganizationDomain.EnrollmentMode.AUTOMATIC_SUGGESTION, domains().single().enrollmentMode)
  }

  @Test
  fun deleteRemovesTheDomain() {
    StandInService.addDomain(org.id, "acme.com")
    StandInService.addDomain(org.id, "acme.org")
    show()
    // Index 0 opens the delete confirmation for the first listed domain, which the dialog text
    // names.
    compose.onAllNodesWithText("Delete")[0].performClick()
    compose.onNodeWithText("Delete acme.com? Users will no longer join through addresses at it.").assertExists()
    click("Delete")
    compose.onNodeWithText("acme.com").assertDoesNotExist()
    assertEquals(listOf("acme.org"), domains().map { it.name })
  }

  @Test
  fun aFailedAddLeavesTheListAsItWas() {
    // A different organization owns the domain, so adding it here must fail.
    val other = StandInService.createOrganization("Other", adminUserId = StandInService.createUser("o@o.com").id)
    StandInService.addDomain(other.id, "acme.com")
    show()
    click("Add domain")
    type("acme.com")
    click("Add")
    compose.onNodeWithText("That domain is taken").assertExists()
    // Cancel closes the add form, and the list stays empty both on screen and in the service.
    click("Cancel")
    compose.onNodeWithText("acme.com").assertDoesNotExist()
    assertEquals(emptyList<OrganizationDomain>(), domains())
  }

  @Test
  fun loadMoreAppendsTheNextPage() {
    // Eleven domains; the last added is not on the first page until Load more is pressed.
    repeat(11) { StandInService.addDomain(org.id, "acme$it.com") }
    show()
    compose.onNodeWithText("acme10.com").assertDoesNotExist()
    click("Load more")
    compose.onNodeWithText("acme10.com").assertExists()
  }
}
