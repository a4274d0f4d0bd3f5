/*
 * Runs an example app. onCreate resets StandInService and creates a user who administers a new
 * organization. It adds a second user as a member, turns organizations on and sets the themed
 * content. ExampleApp shows the sign-in view until a session exists. It then shows the user
 * button, organization switcher and two buttons that open the user or organization profile in a
 * full-width dialog.
 */
package com.dradalin.example

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.dradalin.api.Clerk
import com.dradalin.api.standin.StandInService
import com.dradalin.ui.auth.AuthView
import com.dradalin.ui.organizationprofile.OrganizationProfileView
import com.dradalin.ui.organizationswitcher.OrganizationSwitcher
import com.dradalin.ui.theme.ClerkMaterialTheme
import com.dradalin.ui.userbutton.UserButton
import com.dradalin.ui.userprofile.UserProfileView

/** The example app: seeds the stand-in, then shows the library's public views as an app would. */
class ExampleActivity : ComponentActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Reset comes first, so the seeding below starts from an empty service on each onCreate.
    StandInService.reset()
    // Only the id is kept; it makes this user the organization's admin.
    val ann = StandInService.createUser("ann@acme.com", password = "example-pw", firstName = "Ann", lastName = "Lee").id
    val acme = StandInService.createOrganization("Acme Inc", "acme", adminUserId = ann)
    // The second user joins as a member, not as admin.
    StandInService.addMember(acme.id, StandInService.createUser("bob@acme.com", firstName = "Bob").id)
    // Turned on so the organization views have something to show.
    StandInService.settings.organizationsEnabled = true
    setContent { ClerkMaterialTheme { ExampleApp() } }
  }
}

@Composable
private fun ExampleApp() {
  val session by Clerk.sessionFlow.collectAsStateWithLifecycle()
  // "user", "organization", or null for no dialog open.
  var open by remember { mutableStateOf<String?>(null) }
  // Returns early while signed out; a new session from the flow recomposes into the main content.
  if (session == null) {
    AuthView()
    return
  }
  Column(Modifier.fillMaxSize()) {
    Row {
      UserButton()
      OrganizationSwitcher()
    }
    Button(onClick = { open = "user" }) { Text("Open user profile") }
    Button(onClick = { open = "organization" }) { Text("Open organization profile") }
  }
  open?.let { which ->
    Dialog(onDismissRequest = { open = null }, properties = DialogProperties(usePlatformDefaultWidth = false)) {
      // Any value other than "user" opens the organization profile.
      if (which == "user") UserProfileView(onDismiss = { open = null }) else OrganizationProfileView(onDismiss = { open = null })
    }
  }
}
