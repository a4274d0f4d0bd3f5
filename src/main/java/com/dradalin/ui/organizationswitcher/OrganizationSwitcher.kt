/*
 * Renders an organization switcher: a trigger row showing the active organization, or else the
 * user, which opens a modal bottom sheet. A nullable page value decides what the sheet shows. Null
 * hides it, Overview lists organizations, Manage shows the profile and Create the creation flow.
 * Every callback moves between these by assigning that value. The trigger and the overview both
 * get the membership computed once per composition of OrganizationSwitcher, so they always show
 * the same organization.
 */
package com.dradalin.ui.organizationswitcher

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import brireno.OrganizationSwitcherTriggerContent
import brireno.ViewAppearTelemetryLambda
import com.dradalin.api.Clerk
import com.dradalin.api.organizations.Organization
import com.dradalin.api.organizations.OrganizationMembership
import com.dradalin.api.user.fullName
import com.dradalin.ui.R
import com.dradalin.ui.core.avatar.AvatarSize
import com.dradalin.ui.core.avatar.AvatarType
import com.dradalin.ui.core.avatar.AvatarView
import com.dradalin.ui.core.composition.LocalTelemetryCollector
import com.dradalin.ui.core.composition.TelemetryProvider
import com.dradalin.ui.core.dimens.horizontalPadding
import com.dradalin.ui.core.dimens.spacingSmall
import com.dradalin.ui.core.dimens.verticalPadding
import com.dradalin.ui.core.extensions.withMediumWeight
import com.dradalin.ui.organizationlist.OrganizationAccountListView
import com.dradalin.ui.organizationlist.OrganizationAccountListViewModel
import com.dradalin.ui.organizationprofile.OrganizationProfileView
import com.dradalin.ui.organizationprofile.create.OrganizationCreateFlowView
import com.dradalin.ui.theme.ClerkMaterialTheme

/**
 * The sheet's pages; a null page in OrganizationSwitcher means the sheet is closed.
 */
private enum class SheetPage {
  Overview,
  Manage,
  Create,
}

/**
 * The active organization's trigger; it opens a sheet to switch, join, manage or create
 * organizations. Shown only to a signed-in user where organizations are on.
 */
@Composable
fun OrganizationSwitcher(modifier: Modifier = Modifier, displayMode: OrganizationSwitcherDisplayMode = OrganizationSwitcherDisplayMode.Normal) {
  val user by Clerk.userFlow.collectAsStateWithLifecycle()
  val session by Clerk.sessionFlow.collectAsStateWithLifecycle()
  // Returns before any theme, telemetry or remembered state is set up, so a hidden switcher
  // composes nothing and keeps no sheet page.
  if (!shouldShowOrganizationSwitcher(user != null, session != null, Clerk.organizationsEnabled)) return
  ClerkMaterialTheme {
    TelemetryProvider {
      val collector = LocalTelemetryCollector.current
      // Keyed on Unit, so the appearance event is sent once when this enters composition, not on
      // each recomposition.
      LaunchedEffect(Unit) { ViewAppearTelemetryLambda(true, collector)() }
      // Starts closed. The remembered page survives recomposition but is lost when the switcher
      // leaves composition.
      var page by remember { mutableStateOf<SheetPage?>(null) }
      // Recomputed on each recomposition from the collected user and session; the same value feeds
      // both the trigger and the overview page.
      val membership = activeOrganizationMembership(user, session, emptyList())
      // The trigger's height comes from the display mode, and a compact mode drops the label.
      OrganizationSwitcherButton(membership, displayMode.isCompact, { page = SheetPage.Overview }, modifier.height(displayMode.size))
      // The sheet exists only while a page is set; dismissing it sets the page back to null.
      page?.let { current ->
        ModalBottomSheet(onDismissRequest = { page = null }, containerColor = ClerkMaterialTheme.colors.background) {
          when (current) {
            SheetPage.Overview ->
              OrganizationSwitcherOverviewSheetContent(membership, { page = SheetPage.Manage }, { page = SheetPage.Create }) { page = null }
            // Closing the profile returns to the overview, while leaving the organization closes
            // the sheet entirely.
            SheetPage.Manage -> OrganizationProfileView(onDismiss = { page = SheetPage.Overview }, onOrganizationLeft = { page = null })
            // Without defaults, or without a name in them, the create flow starts with an empty
            // name.
            SheetPage.Create -> OrganizationCreateFlowView(onDone = { page = null }, initialName = viewModel<OrganizationAccountListViewModel>().state.value.defaults?.name.orEmpty())
          }
        }
      }
    }
  }
}

/** The trigger: the organization's avatar and, unless compact, its name (or the user's, without one). */
@Composable
fun OrganizationSwitcherButton(membership: OrganizationMembership?, isCompact: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier) {
  val user by Clerk.userFlow.collectAsStateWithLifecycle()
  // An organization wins. Without one, the user's full name is used, a blank or missing name falls
  // back to the personal account label, and the avatar switches to the user type. For example,
  // with no organization and a full name of only spaces, the trigger shows the personal account
  // string.
  val content =
    membership?.organization?.let { OrganizationSwitcherTriggerContent(it.name, it.imageUrl, AvatarType.ORGANIZATION) }
      ?: OrganizationSwitcherTriggerContent(user?.fullName()?.ifBlank { null } ?: stringResource(R.string.personal_account), user?.imageUrl, AvatarType.USER)
  // The whole row is the click target. The padding comes after clickable in the chain, so it lies
  // inside the touch area.
  Row(modifier.clickable(onClick = onClick).padding(horizontal = spacingSmall), verticalAlignment = Alignment.CenterVertically) {
    AvatarView(imageUrl = content.imageUrl, size = AvatarSize.SMALL, shape = ClerkMaterialTheme.shape, type = content.avatarType)
    // The label may be null on the trigger content, so even a non-compact trigger can show only
    // the avatar.
    if (!isCompact && content.label != null) {
      Text(content.label, modifier = Modifier.padding(start = spacingSmall), color = ClerkMaterialTheme.colors.foreground, style = ClerkMaterialTheme.typography.bodyLarge.withMediumWeight())
    }
  }
}

/** The sheet's overview: the active organization with Manage, the others to switch to, and Create. */
@Composable
fun OrganizationSwitcherOverviewSheetContent(
  membership: OrganizationMembership?,
  onManage: () -> Unit,
  onCreate: () -> Unit,
  onSwitched: () -> Unit = {},
) {
  // Remembered here so the organization list and the host at the bottom of the Box share one
  // snackbar state.
  val snackbar = remember { SnackbarHostState() }
  Box {
    Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = horizontalPadding)) {
      // Without an active organization the header with Manage is skipped, leaving only the list
      // and Create.
      membership?.organization?.let { organization ->
        Row(Modifier.fillMaxWidth().padding(vertical = verticalPadding), verticalAlignment = Alignment.CenterVertically) {
          AvatarView(imageUrl = organization.imageUrl, size = AvatarSize.MEDIUM, shape = CircleShape, type = AvatarType.ORGANIZATION)
          Text(organization.name, Modifier.weight(1f).padding(horizontal = spacingSmall), color = ClerkMaterialTheme.colors.foreground)
          TextButton(onClick = onManage) { Text(stringResource(R.string.manage)) }
        }
      }
      // Passes the active organization's id, or null when there is none, to the list; a switch
      // made there closes the sheet through onSwitched.
      OrganizationAccountListView(membership?.organization?.id, snackbar) { onSwitched() }
      TextButton(onClick = onCreate, modifier = Modifier.fillMaxWidth()) { Text(stringResource(R.string.create_organization)) }
    }
    // Laid over the scrolling column in the Box, so messages stay at the bottom edge however far
    // the list is scrolled.
    SnackbarHost(snackbar, Modifier.align(Alignment.BottomCenter))
  }
}

/** An admin's membership of a sample organization, for previews. */
internal fun previewOrganizationMembership() =
  OrganizationMembership("orgmem_preview", Organization("org_preview", "Acme Inc", "acme", null), "org:admin", emptyList())
