/*
 * Shows a field for email addresses and one radio row per organization role, and sends the
 * invitations in a coroutine when the button is pressed. The roles are fetched when the screen
 * opens. Role loading and sending both report failures through the same error state that the
 * scaffold shows. The loading flag drives the button's spinner while a send is in flight, and on
 * success the caller's onDone runs.
 */
package com.dradalin.ui.organizationprofile.invite

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.network.serialization.errorMessage
import com.dradalin.api.organizations.Organization
import com.dradalin.api.organizations.Role
import com.dradalin.api.organizations.getRoles
import com.dradalin.api.organizations.inviteMembers
import com.dradalin.ui.R
import com.dradalin.ui.core.button.standard.ClerkButton
import com.dradalin.ui.core.dimens.verticalPadding
import com.dradalin.ui.core.input.ClerkTextField
import com.dradalin.ui.core.scaffold.ClerkThemedProfileScaffold
import com.dradalin.ui.theme.ClerkMaterialTheme
import kotlinx.coroutines.launch

/** Invites the typed addresses (separated by commas or spaces) with the chosen role; then [onDone]. */
@Composable
fun OrganizationInviteMembersView(organization: Organization, onDone: () -> Unit, modifier: Modifier = Modifier) {
  // Raw text as typed. It is split into addresses only when Send is pressed.
  var addresses by remember { mutableStateOf("") }
  var roles by remember { mutableStateOf(emptyList<Role>()) }
  // The chosen role key. It stays null until the roles arrive, and also when the organization has
  // no roles.
  var role by remember { mutableStateOf<String?>(null) }
  var error by remember { mutableStateOf<String?>(null) }
  var loading by remember { mutableStateOf(false) }
  val scope = rememberCoroutineScope()
  // Read during composition because stringResource can't be called inside the click handler.
  val noAddress = stringResource(R.string.enter_an_email_address)
  // Keyed on the organization's id, so the roles are fetched again if a different organization is
  // passed.
  LaunchedEffect(organization.id) {
    when (val result = organization.getRoles()) {
      is ClerkResult.Success -> {
        roles = result.value.data
        // Defaults to the first role whose key ends in ":member", else the first role. An empty
        // role list leaves it null.
        role = roles.firstOrNull { it.key.endsWith(":member") }?.key ?: roles.firstOrNull()?.key
      }
      is ClerkResult.Failure -> error = result.errorMessage
    }
  }
  ClerkThemedProfileScaffold(
    title = stringResource(R.string.invite_members),
    modifier = modifier,
    onBack = onDone,
    errorMessage = error,
    onErrorClose = { error = null },
  ) {
    ClerkTextField(fieldValue = addresses, onValueChanged = { addresses = it }, modifier = Modifier.fillMaxWidth(), fieldLabel = stringResource(R.string.email_addresses))
    Text(stringResource(R.string.role), modifier = Modifier.padding(top = verticalPadding), color = ClerkMaterialTheme.colors.foreground)
    roles.forEach { option ->
      Row(Modifier.fillMaxWidth().selectable(option.key == role) { role = option.key }, verticalAlignment = Alignment.CenterVertically) {
        RadioButton(selected = option.key == role, onClick = null)
        Text(option.name, color = ClerkMaterialTheme.colors.foreground)
      }
    }
    // Splitting on commas, spaces and newlines leaves empty pieces wherever two separators meet,
    // so the pieces are trimmed and the empty ones dropped. For example, two addresses written
    // with ", " between them split into three pieces, and two are kept.
    ClerkButton(
      text = stringResource(R.string.send_invitations),
      onClick = {
        val emails = addresses.split(',', ' ', '\n').map { it.trim() }.filter { it.isNotEmpty() }
        val chosenRole = role
        if (emails.isEmpty() || chosenRole == null) {
          // The same message also appears when the roles have not loaded yet, because the role is
          // then null.
          error = noAddress
        } else {
          loading = true
          scope.launch {
            when (val result = organization.inviteMembers(emails, chosenRole)) {
              is ClerkResult.Success -> onDone()
              is ClerkResult.Failure -> error = result.errorMessage
            }
            // Reached after either outcome, so the spinner stops even when onDone has already run.
            loading = false
          }
        }
      },
      modifier = Modifier.fillMaxWidth().padding(vertical = verticalPadding),
      loading = loading,
    )
  }
}
