/*
 * Covers the organization edit screen, logo handling in its view model, the logo downloader and
 * the invite-members screen. seed creates one organization and makes its admin's session active
 * with it. current() and invitations() read the service state back and cast the result to Success,
 * so a failure result makes the test throw instead of passing quietly. The UI tests count onBack
 * and onDone calls to show that a screen navigates away only after a successful save.
 */
package com.dradalin.ui.organizationprofile

import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.dradalin.api.Clerk
import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.organizations.Organization
import com.dradalin.api.organizations.getInvitations
import com.dradalin.api.organizations.reload
import com.dradalin.api.standin.StandInService
import com.dradalin.ui.organizationprofile.invite.OrganizationInviteMembersView
import com.dradalin.ui.organizationprofile.update.OrganizationProfileUpdateProfileView
import com.dradalin.ui.organizationprofile.update.OrganizationProfileUpdateViewModel
import java.io.File
import kotlinx.coroutines.runBlocking
import orgprofile.logo.LogoDownloader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class OrganizationUpdateAndInviteTest {
  @get:Rule val compose = createComposeRule()

  private lateinit var org: Organization

  @Before
  fun seed() {
    StandInService.reset()
    val ann = StandInService.createUser("ann@acme.com").id
    org = StandInService.createOrganization("Acme", "acme", adminUserId = ann)
    runBlocking { Clerk.auth.setActive(StandInService.signIn(ann).id, org.id) }
  }

  /**
   * Reloads a fresh copy each call, because the org field keeps the seeded values even after an
   * update.
   */
  private fun current() = runBlocking { (org.reload() as ClerkResult.Success).value }

  private fun invitations() = runBlocking { (org.getInvitations() as ClerkResult.Success).value.data }

  @Test
  fun updatingNameAndSlugSavesThemAndGoesBack() {
    var backs = 0
    compose.setContent { OrganizationProfileUpdateProfileView(org, onBack = { backs++ }) }
    // Index 0 takes the first node showing the name, which is expected to be the name field.
    compose.onAllNodesWithText("Acme")[0].performTextReplacement("Acme Labs")
    compose.onNodeWithText("acme").performTextReplacement("acme-labs")
    compose.onNodeWithText("Save").performClick()
    compose.waitForIdle()
    // current() is called twice, so name and slug come from two separate reloads.
    assertEquals("Acme Labs" to "acme-labs", current().name to current().slug)
    assertEquals(1, backs)
  }

  @Test
  fun aFailedUpdateShowsItsMessageAndStays() {
    // Another organization already owns the slug "taken", so switching to it must fail.
    StandInService.createOrganization("Taken", "taken", adminUserId = StandInService.createUser("t@t.com").id)
    var backs = 0
    compose.setContent { OrganizationProfileUpdateProfileView(org, onBack = { backs++ }) }
    compose.onNodeWithText("acme").performTextReplacement("taken")
    compose.onNodeWithText("Save").performClick()
    compose.onNodeWithText("Failed to update organization: That slug is taken").assertExists()
    assertEquals(0, backs)
    // The failed save leaves the stored slug untouched.
    assertEquals("acme", current().slug)
  }

  @Test
  fun logoChangeUploadsRemovesOrLeavesTheLogo() = runBlocking {
    val model = OrganizationProfileUpdateViewModel()
    val file = File.createTempFile("logo", ".png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
    // With logoChanged false, the same instance comes back (assertSame) and nothing is uploaded,
    // even though a file is given.
    assertSame(org, (model.applyLogoChange(org, file, logoChanged = false) as ClerkResult.Success).value)
    assertNull(current().imageUrl)
    val uploaded = (model.applyLogoChange(org, file, logoChanged = true) as ClerkResult.Success).value
    // The uploaded logo's imageUrl is the file's URI string in this service.
    assertEquals(file.toURI().toString(), uploaded.imageUrl)
    // A null file with logoChanged true removes the logo, both on the returned organization and in
    // the service.
    assertNull((model.applyLogoChange(uploaded, null, logoChanged = true) as ClerkResult.Success).value.imageUrl)
    assertNull(current().imageUrl)
  }

  @Test
  fun logoDownloaderCopiesAReadableUrlAndGivesNullOtherwise() = runBlocking {
    val source = File.createTempFile("default", ".jpg").apply { writeText("logo bytes") }
    val context = RuntimeEnvironment.getApplication()
    // A readable file URL is copied, and the returned file holds the same text.
    assertEquals("logo bytes", LogoDownloader(context, source.toURI().toString()).download()!!.readText())
    // A URL to a missing file yields null rather than throwing.
    assertNull(LogoDownloader(context, File(source.parentFile, "missing.jpg").toURI().toString()).download())
  }

  @Test
  fun invitingTwoAddresses() {
    var done = 0
    compose.setContent { OrganizationInviteMembersView(org, onDone = { done++ }) }
    // The comma-separated input must become two separate invitations, in the order typed.
    compose.onNodeWithText("Email addresses").performTextInput("bob@acme.com, cid@acme.com")
    compose.onNodeWithText("Send invitations").performClick()
    compose.waitForIdle()
    assertEquals(listOf("bob@acme.com", "cid@acme.com"), invitations().map { it.emailAddress })
    // With no role chosen, invitations get the member role.
    assertEquals(StandInService.MEMBER, invitations().first().role)
    assertEquals(1, done)
  }

  @Test
  fun anInvalidAddressKeepsTheScreenWithItsMessage() {
    var done = 0
    compose.setContent { OrganizationInviteMembersView(org, onDone = { done++ }) }
    // Pressing send with an empty field gives the empty-input message.
    compose.onNodeWithText("Send invitations").performClick()
    compose.onNodeWithText("Enter at least one email address").assertExists()
    // Space also separates addresses. One invalid token blocks the whole batch, so even the valid
    // address is not invited, as the last assertion checks.
    compose.onNodeWithText("Email addresses").performTextInput("bob@acme.com bob-at-acme")
    compose.onNodeWithText("Send invitations").performClick()
    compose.onNodeWithText("bob-at-acme isn't a valid email address").assertExists()
    assertEquals(0, done)
    assertEquals(emptyList<String>(), invitations().map { it.emailAddress })
  }
}
