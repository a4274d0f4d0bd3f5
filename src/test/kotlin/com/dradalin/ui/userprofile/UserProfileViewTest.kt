/*
 * Runs Robolectric Compose UI tests of UserProfileView against the in-memory StandInService, which
 * the stub Clerk object reads all of its state from. Before each test, seed() makes Ann the
 * signed-in user, so Clerk.user is Ann's snapshot. show() renders the view with optional custom
 * rows. Tests click through the screen and read the verification codes the service would have sent
 * with lastCodeTo. They then check both the on-screen nodes and Clerk's state, so a UI action that
 * never reaches the service fails the test.
 */
package com.dradalin.ui.userprofile

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.dradalin.api.Clerk
import com.dradalin.api.emailaddress.delete
import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.standin.StandInService
import com.dradalin.api.user.fullName
import com.dradalin.ui.R
import com.dradalin.ui.userprofile.custom.LocalUserProfileCustomNavigator
import com.dradalin.ui.userprofile.custom.UserProfileCustomRow
import com.dradalin.ui.userprofile.custom.UserProfileRowIcon
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserProfileViewTest {
  @get:Rule val compose = createComposeRule()

  private lateinit var annId: String

  @Before
  fun seed() {
    // StandInService is a singleton, so without this reset, users, sessions and settings such as
    // emailImmutable would carry over from the previous test.
    StandInService.reset()
    annId = StandInService.createUser("ann@acme.com", firstName = "Ann", lastName = "Lee").id
    // signIn on this device makes Ann's session the active one, which publishes her as Clerk.user
    // before any view is shown.
    StandInService.signIn(annId)
  }

  /**
   * Each route renders as a button labelled "Route <route>" that calls navigateBack, so a test can
   * open a custom route and return from it.
   */
  private fun show(customRows: List<UserProfileCustomRow> = emptyList()) =
    compose.setContent {
      UserProfileView(customRows = customRows, customRouteContent = { route ->
        val navigator = LocalUserProfileCustomNavigator.current
        TextButton(onClick = { navigator.navigateBack() }) { Text("Route $route") }
      })
    }

  /**
   * Scrolls first because the target row can sit below the visible area; an unscrolled click on an
   * off-screen node would not hit it.
   */
  private fun click(text: String) = compose.onNode(hasText(text) and hasClickAction()).performScrollTo().performClick()

  /**
   * Has no scroll step and is used only for entries of the switch-account sheet.
   */
  private fun sheetClick(text: String) = compose.onNode(hasText(text) and hasClickAction()).performClick()

  private fun typeCode(address: String) {
    // Waits until the Add click's code request has run, so the code is in the outbox; otherwise
    // lastCodeTo gives null and the !! throws.
    compose.waitForIdle()
    compose.onNode(hasSetTextAction()).performTextInput(StandInService.lastCodeTo(address)!!)
  }

  /**
   * Gives (address, verified) pairs in the user's own order, so the assertions also check that
   * order.
   */
  private fun emails() = Clerk.user!!.emailAddresses.map { it.emailAddress to it.verified }

  @Test
  fun showsTheUserAndUpdatesTheName() {
    show()
    compose.onNodeWithText("Ann Lee").assertExists()
    assertEquals(2, compose.onAllNodesWithText("ann@acme.com").fetchSemanticsNodes().size)
    click("Edit")
    compose.onNodeWithText("Ann").performTextReplacement("Anna")
    click("Save")
    compose.onNodeWithText("Anna Lee").assertExists()
    assertEquals("Anna Lee", Clerk.user!!.fullName())
    click("Edit")
    compose.onNodeWithText("Update profile").assertExists()
  }

  @Test
  fun addVerifyMakePrimaryAndRemoveEmails() {
    show()
    click("Add email address")
    compose.onNode(hasSetTextAction()).performTextInput("ann@new.com")
    click("Add")
    typeCode("ann@new.com")
    compose.waitForIdle()
    assertEquals(listOf("ann@acme.com" to true, "ann@new.com" to true), emails())
    compose.onAllNodesWithContentDescription("More actions")[0].performClick()
    click("Set as primary")
    compose.waitForIdle()
    assertEquals("ann@new.com", Clerk.user!!.emailAddresses.first { it.id == Clerk.user!!.primaryEmailAddressId }.emailAddress)
    compose.onAllNodesWithContentDescription("More actions")[0].performClick()
    click("Remove email")
    compose.waitForIdle()
    assertEquals(listOf("ann@new.com" to true), emails())
  }

  @Test
  fun aWrongCodeLeavesTheAddressUnverified() {
    show()
    click("Add email address")
    compose.onNode(hasSetTextAction()).performTextInput("ann@new.com")
    click("Add")
    // Sends whichever fixed code differs from the one actually sent, so the attempt is always
    // wrong.
    compose.onNode(hasSetTextAction()).performTextInput(if (StandInService.lastCodeTo("ann@new.com") == "000000") "111111" else "000000")
    compose.onNodeWithText("Incorrect code").assertExists()
    assertEquals(false, emails().last().second)
  }

  @Test
  fun removingThePrimaryAddressFails() {
    show()
    assertEquals(0, compose.onAllNodesWithContentDescription("More actions").fetchSemanticsNodes().size)
    // The UI offers no menu for the primary address, so the delete is called directly to check
    // that the service refuses it.
    val result = runBlocking { Clerk.user!!.emailAddresses.single().delete() }
    assertEquals("The primary email address can't be removed", (result as ClerkResult.Failure).error?.message)
  }

  @Test
  fun anImmutableEmailInstanceHidesAdd() {
    StandInService.settings.emailImmutable = true
    show()
    compose.onNodeWithText("Add email address").assertDoesNotExist()
  }

  @Test
  fun addAndVerifyAPhone() {
    show()
    click("Add phone number")
    compose.onNode(hasSetTextAction()).performTextInput("+15550100")
    click("Add")
    typeCode("+15550100")
    compose.waitForIdle()
    assertEquals(listOf("+15550100" to true), Clerk.user!!.phoneNumbers.map { it.phoneNumber to it.verified })
  }

  @Test
  fun switchSessionsIgnoringTheActiveOneThenSignOutOfAll() {
    // Ann's session id is taken first, because signing Bob in makes his session active; setActive
    // then restores Ann, so the profile opens on Ann with Bob as a second account.
    val annSession = Clerk.sessionFlow.value!!.id
    StandInService.signIn(StandInService.createUser("bob@acme.com", firstName = "Bob").id)
    runBlocking { Clerk.auth.setActive(annSession, null) }
    show()
    click("Switch account")
    // Choosing the already active account leaves the user as Ann.
    sheetClick("Ann Lee")
    assertEquals(annId, Clerk.user!!.id)
    sheetClick("Bob")
    compose.waitForIdle()
    assertEquals("Bob", Clerk.user!!.firstName)
    click("Switch account")
    // Signing out of all accounts ends every session on this client, so no active session remains
    // and Clerk.user becomes null.
    sheetClick("Sign out of all accounts")
    compose.waitForIdle()
    assertNull(Clerk.user)
  }

  @Test
  fun aCustomRowOpensItsRoute() {
    show(listOf(UserProfileCustomRow("billing", "Billing", UserProfileRowIcon.Resource(R.drawable.ic_key))))
    click("Billing")
    // The route's button calls navigateBack, which brings the profile with Ann's name back.
    compose.onNodeWithText("Route billing").performClick()
    compose.onNodeWithText("Ann Lee").assertExists()
  }
}
