/*
 * Renders an organization's profile screen inside a themed scaffold. The root composable builds
 * two row lists, one for the scaffold's actions slot and one for the body. Each list merges the
 * built-in rows derived from the organization and the caller's membership with caller-supplied
 * custom rows for one section. A shared section renderer draws each merged list, sending built-in
 * rows to an icon row and custom rows to their own view, with a divider after each. Clicks leave
 * this code only through callbacks: built-in rows emit an OrganizationProfileAction, and custom
 * rows emit their routeKey.
 */
package com.dradalin.ui.organizationprofile.root

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.dradalin.api.organizations.Organization
import com.dradalin.api.organizations.OrganizationMembership
import com.dradalin.ui.R
import com.dradalin.ui.core.dimens.dividerThickness
import com.dradalin.ui.core.dimens.scaffoldPadding
import com.dradalin.ui.core.scaffold.ClerkThemedProfileScaffold
import com.dradalin.ui.core.spacers.Spacers
import com.dradalin.ui.organizationprofile.custom.OrganizationProfileCustomRow
import com.dradalin.ui.organizationprofile.custom.OrganizationProfileCustomRowView
import com.dradalin.ui.organizationprofile.custom.OrganizationProfileListRow
import com.dradalin.ui.organizationprofile.custom.OrganizationProfileRow
import com.dradalin.ui.organizationprofile.custom.OrganizationProfileSection
import com.dradalin.ui.organizationprofile.custom.buildOrganizationProfileRenderedRows
import com.dradalin.ui.theme.ClerkMaterialTheme
import com.dradalin.ui.userprofile.account.UserProfileIconActionRow

import colors.adjustedColor

import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.persistentListOf

/**
 * The view holds no state of its own and recomputes both row lists from organization and
 * membership on every composition, so callers change the screen by passing new values. A null
 * membership is accepted.
 */
@Composable
public fun OrganizationProfileRootView(
  organization: Organization,
  membership: OrganizationMembership?,
  onBack: () -> Unit,
  onEdit: () -> Unit,
  onAction: (OrganizationProfileAction) -> Unit,
  modifier: Modifier = Modifier,
  showBack: Boolean = true,
  customRows: ImmutableList<OrganizationProfileCustomRow> = persistentListOf(),
  onCustomRoute: (String) -> Unit = {},
) {
  ClerkMaterialTheme {
    // The same customRows list goes into both builds together with a section value, so which
    // custom rows land in the actions slot or the body is decided by
    // buildOrganizationProfileRenderedRows.
    ClerkThemedProfileScaffold(
      modifier = modifier,
      showBack = showBack,
      title = stringResource(R.string.organization),
      onBack = onBack,
      contentPadding = scaffoldPadding,
      backgroundColor = adjustedColor(ClerkMaterialTheme.colors.background),
      actions = {
        OrganizationProfileSectionRows(
          rows =
            buildOrganizationProfileRenderedRows(
              rows = organizationProfileActionRows(organization, membership),
              section = OrganizationProfileSection.Actions,
              customRows = customRows,
            ),
          onAction = onAction,
          onCustomRoute = onCustomRoute,
        )
      },
    ) {
      Spacers.Vertical.Spacer32()
      // canEdit is true only when membership is non-null and its canManageProfile is true, so a
      // missing membership hides editing.
      OrganizationProfileHeaderView(
        organization = organization,
        canEdit = membership?.canManageProfile == true,
        onEdit = onEdit,
      )
      OrganizationProfileSectionRows(
        rows =
          buildOrganizationProfileRenderedRows(
            rows = organizationProfileRows(membership),
            section = OrganizationProfileSection.Profile,
            customRows = customRows,
          ),
        onAction = onAction,
        onCustomRoute = onCustomRoute,
      )
    }
  }
}

@Composable
private fun OrganizationProfileSectionRows(
  rows: List<OrganizationProfileListRow>,
  onAction: (OrganizationProfileAction) -> Unit,
  onCustomRoute: (String) -> Unit,
) {
  Column(
    modifier = Modifier.fillMaxWidth(),
    horizontalAlignment = Alignment.CenterHorizontally,
  ) {
    // Every row is followed by a divider, including the last one. An empty list draws nothing, not
    // even a divider.
    rows.forEach { row ->
      when (row) {
        is OrganizationProfileListRow.BuiltIn -> {
          OrganizationProfileBuiltInRow(row.value, onAction)
        }
        is OrganizationProfileListRow.Custom -> {
          // The click lambda reads routeKey from this row's own value, so each custom row reports
          // its own key.
          OrganizationProfileCustomRowView(row.value) { onCustomRoute(row.value.routeKey) }
        }
      }
      HorizontalDivider(
        thickness = dividerThickness,
        color = ClerkMaterialTheme.computedColors.border,
      )
    }
  }
}

/**
 * Each of the three when expressions must be exhaustive. Adding an OrganizationProfileRow value
 * therefore forces a matching icon, label and action here.
 */
@Composable
private fun OrganizationProfileBuiltInRow(
  row: OrganizationProfileRow,
  onAction: (OrganizationProfileAction) -> Unit,
) {
  UserProfileIconActionRow(
    iconRes =
      when (row) {
        OrganizationProfileRow.Members -> R.drawable.ic_users
        OrganizationProfileRow.VerifiedDomains -> R.drawable.ic_globe
        OrganizationProfileRow.LeaveOrganization -> R.drawable.ic_sign
        OrganizationProfileRow.DeleteOrganization -> R.drawable.ic_cross
      },
    label =
      when (row) {
        OrganizationProfileRow.Members -> stringResource(R.string.members)
        OrganizationProfileRow.VerifiedDomains -> stringResource(R.string.verified_domains)
        OrganizationProfileRow.LeaveOrganization -> stringResource(R.string.leave_organization)
        OrganizationProfileRow.DeleteOrganization -> stringResource(R.string.delete_organization)
      },
  ) {
    // Each built-in row maps one-to-one to the OrganizationProfileAction of the same name. The
    // caller's onAction decides what happens next, such as navigating or confirming a leave or
    // delete.
    when (row) {
      OrganizationProfileRow.Members -> onAction(OrganizationProfileAction.Members)
      OrganizationProfileRow.VerifiedDomains -> onAction(OrganizationProfileAction.VerifiedDomains)
      OrganizationProfileRow.LeaveOrganization ->
        onAction(OrganizationProfileAction.LeaveOrganization)
      OrganizationProfileRow.DeleteOrganization ->
        onAction(OrganizationProfileAction.DeleteOrganization)
    }
  }
}
