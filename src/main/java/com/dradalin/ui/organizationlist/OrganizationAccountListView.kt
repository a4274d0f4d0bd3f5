/*
 * Renders the user's organizations from OrganizationAccountListViewModel's state in three groups.
 * Memberships other than the active one come first, then invitations, then suggestions, and each
 * group is followed by a Load more button while fewer items are loaded than the server count. Taps
 * reach the view model through action objects built from it. While state.pendingActionId is set,
 * every row click and button is disabled, so only one action runs at a time. A failed load shows
 * Retry, and error messages go to the snackbar.
 */
package com.dradalin.ui.organizationlist

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import app.organizationlist.ErrorSnackbarCoroutine
import brireno.AcceptInvitationAction
import brireno.AcceptSuggestionAction
import brireno.LoadMoreInvitationsAction
import brireno.LoadMoreMembershipsAction
import brireno.LoadMoreSuggestionsAction
import brireno.RetryLoadAction
import com.dradalin.api.session.Session
import com.dradalin.ui.R
import com.dradalin.ui.core.avatar.AvatarSize
import com.dradalin.ui.core.avatar.AvatarType
import com.dradalin.ui.core.avatar.AvatarView
import com.dradalin.ui.core.dimens.spacingSmall
import com.dradalin.ui.core.dimens.verticalPadding
import com.dradalin.ui.theme.ClerkMaterialTheme

/**
 * The user's other organizations (choosing one makes it active, then [onActivated]), pending
 * invitations (Accept) and suggestions (Request); errors go to [snackbar].
 */
@Composable
fun OrganizationAccountListView(activeOrganizationId: String?, snackbar: SnackbarHostState, onActivated: (Session) -> Unit) {
  val viewModel: OrganizationAccountListViewModel = viewModel()
  val stateHolder = viewModel.state.collectAsStateWithLifecycle()
  val state = stateHolder.value
  // Keyed on the view model, so the first load runs once per view model instance and not on every
  // recomposition.
  LaunchedEffect(viewModel) { viewModel.retryLoad() }
  // Restarts whenever the error message changes. The holder is passed rather than the snapshot, so
  // the coroutine can read the state as it is when it runs.
  LaunchedEffect(state.errorMessage) { ErrorSnackbarCoroutine(stateHolder, snackbar, viewModel) }
  Column(Modifier.fillMaxWidth()) {
    if (state.isLoading) LinearProgressIndicator(Modifier.fillMaxWidth())
    if (state.loadFailed) TextButton(onClick = RetryLoadAction(viewModel)) { Text(stringResource(R.string.retry)) }
    // With a null active id, no membership is filtered out.
    state.memberships.filter { it.organization.id != activeOrganizationId }.forEach { membership ->
      ListItem(membership.organization.name, membership.organization.imageUrl, Modifier.clickable(enabled = state.pendingActionId == null) {
        // The click is enabled only while pendingActionId is null. The view model receives
        // onActivated together with the chosen organization's id.
        viewModel.selectOrganization(membership.organization.id, onActivated)
      })
    }
    // Counts every loaded membership, including the active one hidden above; with 10 loaded of 12,
    // the button shows.
    if (state.memberships.size < state.membershipCount) LoadMore(LoadMoreMembershipsAction(viewModel))
    val accept = AcceptInvitationAction(viewModel)
    state.invitations.forEach { invitation ->
      ListItem(invitation.publicOrganizationData.name, invitation.publicOrganizationData.imageUrl) {
        // An invitation whose organization id is among the accepted ones shows Joined instead of
        // the button.
        if (invitation.publicOrganizationData.id in state.acceptedOrganizationIds) {
          Text(stringResource(R.string.joined), color = ClerkMaterialTheme.colors.success)
        } else {
          TextButton(onClick = { accept(invitation) }, enabled = state.pendingActionId == null) { Text(stringResource(R.string.accept)) }
        }
      }
    }
    // Only invitations with status "pending" count against invitationCount; 5 loaded with 2
    // accepted and a count of 5 gives 3 < 5, so the button shows.
    if (state.invitations.count { it.status == "pending" } < state.invitationCount) LoadMore(LoadMoreInvitationsAction(viewModel))
    val request = AcceptSuggestionAction(viewModel)
    state.suggestions.forEach { suggestion ->
      ListItem(suggestion.publicOrganizationData.name, suggestion.publicOrganizationData.imageUrl) {
        // A suggestion already requested shows Requested in place of the button.
        if (suggestion.status == "accepted") {
          Text(stringResource(R.string.requested), color = ClerkMaterialTheme.colors.mutedForeground)
        } else {
          TextButton(onClick = { request(suggestion) }, enabled = state.pendingActionId == null) { Text(stringResource(R.string.request_to_join)) }
        }
      }
    }
    if (state.suggestions.size < state.suggestionCount) LoadMore(LoadMoreSuggestionsAction(viewModel))
  }
}

@Composable
private fun ListItem(name: String, imageUrl: String?, modifier: Modifier = Modifier, trailing: @Composable () -> Unit = {}) {
  // The caller's modifier comes first, so a clickable passed in also covers the padding.
  Row(modifier.fillMaxWidth().padding(vertical = verticalPadding), verticalAlignment = Alignment.CenterVertically) {
    AvatarView(imageUrl = imageUrl, size = AvatarSize.SMALL, shape = CircleShape, type = AvatarType.ORGANIZATION)
    // Weight 1 takes the remaining width and pushes the trailing content to the row's end.
    Text(name, modifier = Modifier.weight(1f).padding(horizontal = spacingSmall), color = ClerkMaterialTheme.colors.foreground)
    trailing()
  }
}

@Composable
private fun LoadMore(onClick: () -> Unit) = TextButton(onClick = onClick) { Text(stringResource(R.string.load_more)) }
