/*
 * Renders the members screen from OrganizationMembersViewModel's state flow and sends each user
 * action back to it through the app.velnonor callback objects. A LaunchedEffect starts a load
 * whenever the organization, the viewer's membership or the refresh counter changes. The state
 * then decides which tabs, list, progress bar and Retry button appear. Each tab lists what has
 * been loaded and offers Load more while fewer items are loaded than the server's total. The
 * member menu and the Invite button appear only for a membership that can manage memberships.
 */
package com.dradalin.ui.organizationprofile.members

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import app.velnonor.AcceptRequestRef
import app.velnonor.ClearErrorRef
import app.velnonor.LoadMembersAction
import app.velnonor.LoadMoreInvitationsRef
import app.velnonor.LoadMoreMembersRef
import app.velnonor.LoadMoreRequestsRef
import app.velnonor.RejectRequestRef
import app.velnonor.RemoveMemberRef
import app.velnonor.RetryRef
import app.velnonor.RevokeInvitationRef
import app.velnonor.SelectTabRef
import app.velnonor.SetMemberQueryRef
import app.velnonor.SubmitMemberSearchRef
import app.velnonor.UpdateMemberRoleRef
import com.dradalin.api.organizations.Organization
import com.dradalin.api.organizations.OrganizationMembership
import com.dradalin.api.organizations.PublicUserData
import com.dradalin.api.organizations.Role
import com.dradalin.ui.R
import com.dradalin.ui.core.button.standard.ClerkButton
import com.dradalin.ui.core.dimens.verticalPadding
import com.dradalin.ui.core.input.ClerkTextField
import com.dradalin.ui.core.menu.DropDownItem
import com.dradalin.ui.core.menu.ItemMoreMenu
import com.dradalin.ui.core.scaffold.ClerkThemedProfileScaffold
import com.dradalin.ui.theme.ClerkMaterialTheme
import kotlinx.collections.immutable.toImmutableList

/**
 * The organization's members, and for a manager its pending invitations and membership requests,
 * each in a tab. Loads again whenever [refreshCounter] changes.
 */
@Composable
fun OrganizationMembersView(
  organization: Organization,
  membership: OrganizationMembership?,
  onBack: () -> Unit,
  refreshCounter: Int = 0,
  onInviteMembers: () -> Unit = {},
  modifier: Modifier = Modifier,
) {
  // viewModel() scopes the instance to the current ViewModelStoreOwner, so the loaded lists
  // outlive recomposition.
  val viewModel: OrganizationMembersViewModel = viewModel()
  val state by viewModel.state.collectAsStateWithLifecycle()
  // Runs again when any key changes, and a null membership loads nothing. The selected tab is read
  // from the flow when the effect starts, so the load is given the tab the user is on.
  LaunchedEffect(organization, membership, refreshCounter) {
    membership?.let { LoadMembersAction(viewModel, organization, it, viewModel.state.value.selectedTab)() }
  }
  // A null membership counts as having no permission.
  val canManage = membership?.canManageMemberships == true
  ClerkThemedProfileScaffold(
    title = stringResource(R.string.members),
    modifier = modifier,
    onBack = onBack,
    errorMessage = state.errorMessage,
    onErrorClose = ClearErrorRef(viewModel),
  ) {
    // A single tab needs no switcher, so the row is hidden until the state lists more than one
    // tab.
    if (state.tabs.size > 1) TabRow(state, SelectTabRef(viewModel))
    if (state.isLoading) LinearProgressIndicator(Modifier.fillMaxWidth())
    // Shown whenever an error message is set, alongside the scaffold's own error display.
    if (state.errorMessage != null) TextButton(onClick = RetryRef(viewModel)) { Text(stringResource(R.string.retry)) }
    when (state.selectedTab) {
      OrganizationMembersTab.Members -> {
        Row(verticalAlignment = Alignment.CenterVertically) {
          ClerkTextField(
            fieldValue = state.query,
            onValueChanged = SetMemberQueryRef(viewModel),
            modifier = Modifier.weight(1f),
            placeHolder = stringResource(R.string.search_members),
          )
          IconButton(onClick = SubmitMemberSearchRef(viewModel)) {
            Icon(painterResource(R.drawable.ic_search), contentDescription = stringResource(R.string.search_members))
          }
        }
        // Created once per composition of this branch and shared by every row's menu.
        val onRoleChange = UpdateMemberRoleRef(viewModel)
        val onRemove = RemoveMemberRef(viewModel)
        state.members.forEach { member ->
          val manageable = canManage && member.id != membership?.id
          ListRow(member.publicUserData.displayName(), state.roles.nameOf(member.role, member.roleName)) {
            if (manageable) MemberMenu(member, state.roles, onRoleChange, onRemove)
          }
        }
        // Example: with 10 of 23 members loaded the button shows, and once a third page brings the
        // list to 23 of 23 it disappears.
        LoadMore(state.members.size < state.memberCount, LoadMoreMembersRef(viewModel))
      }
      OrganizationMembersTab.Invitations -> {
        val onRevoke = RevokeInvitationRef(viewModel)
        state.invitations.forEach { invitation ->
          ListRow(invitation.emailAddress, state.roles.nameOf(invitation.role)) {
            // Each row's button passes its own invitation to the shared revoke callback.
            TextButton(onClick = { onRevoke(invitation) }) { Text(stringResource(R.string.revoke), color = ClerkMaterialTheme.colors.danger) }
          }
        }
        LoadMore(state.invitations.size < state.invitationCount, LoadMoreInvitationsRef(viewModel))
      }
      OrganizationMembersTab.Requests -> {
        val onAccept = AcceptRequestRef(viewModel)
        val onReject = RejectRequestRef(viewModel)
        state.requests.forEach { request ->
          ListRow(request.publicUserData.displayName(), null) {
            TextButton(onClick = { onAccept(request) }) { Text(stringResource(R.string.accept)) }
            TextButton(onClick = { onReject(request) }) { Text(stringResource(R.string.reject), color = ClerkMaterialTheme.colors.danger) }
          }
        }
        LoadMore(state.requests.size < state.requestCount, LoadMoreRequestsRef(viewModel))
      }
    }
    if (canManage) {
      ClerkButton(text = stringResource(R.string.invite_members), onClick = onInviteMembers, modifier = Modifier.fillMaxWidth().padding(vertical = verticalPadding))
    }
  }
}

@Composable
private fun TabRow(state: OrganizationMembersState, onSelect: (OrganizationMembersTab) -> Unit) {
  // Each tab's label carries its total count, taken from the same state fields that drive Load
  // more.
  Row(horizontalArrangement = Arrangement.spacedBy(verticalPadding)) {
    state.tabs.forEach { tab ->
      val (label, count) =
        when (tab) {
          OrganizationMembersTab.Members -> R.string.members to state.memberCount
          OrganizationMembersTab.Invitations -> R.string.invitations to state.invitationCount
          OrganizationMembersTab.Requests -> R.string.requests to state.requestCount
        }
      val selected = tab == state.selectedTab
      TextButton(onClick = { onSelect(tab) }) {
        // Renders, for example, "Members (23)". The selected tab is marked only by its colour.
        Text(
          "${stringResource(label)} ($count)",
          color = if (selected) ClerkMaterialTheme.colors.primary else ClerkMaterialTheme.colors.mutedForeground,
        )
      }
    }
  }
}

@Composable
private fun ListRow(title: String, subtitle: String?, actions: @Composable () -> Unit) {
  // The text column takes the width left over after the actions, so the actions stay at the row's
  // end.
  Row(modifier = Modifier.fillMaxWidth().padding(vertical = verticalPadding), verticalAlignment = Alignment.CenterVertically) {
    Column(modifier = Modifier.weight(1f)) {
      Text(title, color = ClerkMaterialTheme.colors.foreground, style = ClerkMaterialTheme.typography.bodyLarge)
      // A null subtitle leaves only the title.
      subtitle?.let { Text(it, color = ClerkMaterialTheme.colors.mutedForeground, style = ClerkMaterialTheme.typography.bodySmall) }
    }
    actions()
  }
}

/** A manager's menu for another member: each other role, then Remove. */
@Composable
private fun MemberMenu(
  member: OrganizationMembership,
  roles: List<Role>,
  onRoleChange: (OrganizationMembership, String) -> Unit,
  onRemove: (OrganizationMembership) -> Unit,
) {
  val removeText = stringResource(R.string.remove_member)
  val items =
    roles.filter { it.key != member.role }.map { role ->
      DropDownItem<() -> Unit>(id = { onRoleChange(member, role.key) }, text = stringResource(R.string.make_role, role.name))
    } + DropDownItem<() -> Unit>(id = { onRemove(member) }, text = removeText, danger = true)
  // Each item's id is the lambda to run, so selection just invokes it. The member's current role
  // is filtered out: with roles admin and member, a member's menu offers only the admin role and
  // then Remove.
  ItemMoreMenu(items = items.toImmutableList(), onItemSelected = { it() })
}

@Composable
private fun LoadMore(visible: Boolean, onClick: () -> Unit) {
  // Callers pass loaded size < total, so the button hides once everything is loaded or the total
  // is 0.
  if (visible) TextButton(onClick = onClick) { Text(stringResource(R.string.load_more)) }
}

/**
 * Joins whichever of first and last name exist, so a lone first name gets no trailing space. When
 * both are missing the joined text is blank and the identifier is used instead, and null user data
 * gives "".
 */
private fun PublicUserData?.displayName(): String =
  this?.let { listOfNotNull(firstName, lastName).joinToString(" ").ifBlank { identifier } }.orEmpty()

/**
 * Looks up the role's display name by key. If the key is not among the loaded roles, it falls back
 * to the given name and then to the raw key, so a row never shows empty.
 */
private fun List<Role>.nameOf(key: String, name: String? = null) = firstOrNull { it.key == key }?.name ?: name ?: key
