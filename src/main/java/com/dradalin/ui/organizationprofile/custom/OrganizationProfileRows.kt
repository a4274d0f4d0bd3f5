package com.dradalin.ui.organizationprofile.custom

import androidx.annotation.DrawableRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import com.dradalin.ui.core.dimens.horizontalPadding
import com.dradalin.ui.core.dimens.iconSize
import com.dradalin.ui.core.dimens.verticalPadding
import com.dradalin.ui.core.extensions.withMediumWeight
import com.dradalin.ui.core.spacers.Spacers
import com.dradalin.ui.theme.ClerkMaterialTheme
import com.dradalin.ui.userprofile.account.UserProfileIconActionRow

/** The built-in rows of the organization profile. */
enum class OrganizationProfileRow {
  Members,
  VerifiedDomains,
  LeaveOrganization,
  DeleteOrganization,
}

/** The two lists of the organization profile: actions (leave, delete) and the profile itself. */
enum class OrganizationProfileSection {
  Actions,
  Profile,
}

/** A custom row's icon: a drawable resource or a vector. */
@Immutable
sealed interface OrganizationProfileRowIcon {
  data class Resource(@DrawableRes val resId: Int) : OrganizationProfileRowIcon

  data class Vector(val imageVector: ImageVector) : OrganizationProfileRowIcon
}

/** A row as the profile lists it: built in, or the app's own. */
sealed interface OrganizationProfileListRow {
  data class BuiltIn(val value: OrganizationProfileRow) : OrganizationProfileListRow

  data class Custom(val value: OrganizationProfileCustomRow) : OrganizationProfileListRow
}

/** The section a built-in row belongs to. */
internal val OrganizationProfileRow.section: OrganizationProfileSection
  get() =
    when (this) {
      OrganizationProfileRow.Members, OrganizationProfileRow.VerifiedDomains -> OrganizationProfileSection.Profile
      OrganizationProfileRow.LeaveOrganization, OrganizationProfileRow.DeleteOrganization -> OrganizationProfileSection.Actions
    }

/**
 * The [section]'s rows: its built-in [rows] with each custom row of the section placed where its
 * placement asks; one placed beside a row this membership doesn't see goes to the section's end.
 */
fun buildOrganizationProfileRenderedRows(
  rows: List<OrganizationProfileRow>,
  section: OrganizationProfileSection,
  customRows: List<OrganizationProfileCustomRow>,
): List<OrganizationProfileListRow> {
  val result: MutableList<OrganizationProfileListRow> = rows.mapTo(mutableListOf()) { OrganizationProfileListRow.BuiltIn(it) }
  var starts = 0
  for (custom in customRows) {
    val row = OrganizationProfileListRow.Custom(custom)
    val placement = custom.placement
    val anchor = (placement as? OrganizationProfileCustomRowPlacement.Before)?.row ?: (placement as? OrganizationProfileCustomRowPlacement.After)?.row
    val at = anchor?.let { result.indexOf(OrganizationProfileListRow.BuiltIn(it)) } ?: -1
    when {
      placement is OrganizationProfileCustomRowPlacement.SectionStart -> if (placement.section == section) result.add(starts++, row)
      placement is OrganizationProfileCustomRowPlacement.SectionEnd -> if (placement.section == section) result.add(row)
      anchor?.section != section -> Unit
      at < 0 -> result.add(row)
      placement is OrganizationProfileCustomRowPlacement.Before -> result.add(at, row)
      else -> result.add(at + 1, row)
    }
  }
  return result
}

/** A custom row: its icon and title, clickable. */
@Composable
fun OrganizationProfileCustomRowView(row: OrganizationProfileCustomRow, onClick: () -> Unit) {
  when (val icon = row.icon) {
    is OrganizationProfileRowIcon.Resource -> UserProfileIconActionRow(iconRes = icon.resId, label = row.title, onClick = onClick)
    is OrganizationProfileRowIcon.Vector ->
      Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = horizontalPadding, vertical = verticalPadding),
        verticalAlignment = Alignment.CenterVertically,
      ) {
        Icon(icon.imageVector, contentDescription = null, modifier = Modifier.size(iconSize), tint = ClerkMaterialTheme.colors.mutedForeground)
        Spacers.Horizontal.Spacer16()
        Text(row.title, color = ClerkMaterialTheme.colors.foreground, style = ClerkMaterialTheme.typography.bodyLarge.withMediumWeight())
      }
  }
}
