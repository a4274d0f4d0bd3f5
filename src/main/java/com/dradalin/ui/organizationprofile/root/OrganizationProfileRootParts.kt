package com.dradalin.ui.organizationprofile.root

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.dradalin.api.Clerk
import com.dradalin.api.organizations.Organization
import com.dradalin.api.organizations.OrganizationMembership
import com.dradalin.ui.R
import com.dradalin.ui.core.avatar.AvatarSize
import com.dradalin.ui.core.avatar.OrganizationAvatar
import com.dradalin.ui.core.extensions.withMediumWeight
import com.dradalin.ui.organizationprofile.custom.OrganizationProfileRow
import com.dradalin.ui.theme.ClerkMaterialTheme

/** What the organization profile's rows and header lead to. */
enum class OrganizationProfileAction {
  Members,
  VerifiedDomains,
  UpdateProfile,
  LeaveOrganization,
  DeleteOrganization,
}

/** The organization's logo, name and slug, with Edit for one who may edit it. */
@Composable
fun OrganizationProfileHeaderView(organization: Organization, canEdit: Boolean, onEdit: () -> Unit) {
  Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
    OrganizationAvatar(size = AvatarSize.LARGE, imageUrl = organization.imageUrl)
    Text(organization.name, color = ClerkMaterialTheme.colors.foreground, style = ClerkMaterialTheme.typography.titleMedium.withMediumWeight())
    organization.slug?.let { Text(it, color = ClerkMaterialTheme.colors.mutedForeground, style = ClerkMaterialTheme.typography.bodyMedium) }
    if (canEdit) TextButton(onClick = onEdit) { Text(stringResource(R.string.edit)) }
  }
}

/** Leave for a member, delete for one who may delete the organization. */
fun organizationProfileActionRows(organization: Organization, membership: OrganizationMembership?): List<OrganizationProfileRow> =
  buildList {
    if (membership?.organization?.id == organization.id) add(OrganizationProfileRow.LeaveOrganization)
    if (membership?.permissions?.contains(DELETE_PERMISSION) == true) add(OrganizationProfileRow.DeleteOrganization)
  }

/** Members for a member; verified domains for one who may manage them, where the instance has them on. */
fun organizationProfileRows(membership: OrganizationMembership?): List<OrganizationProfileRow> =
  buildList {
    if (membership != null) add(OrganizationProfileRow.Members)
    if (Clerk.organizationDomainsIsEnabled && membership?.permissions?.contains(DOMAINS_PERMISSION) == true) add(OrganizationProfileRow.VerifiedDomains)
  }

private const val DELETE_PERMISSION = "org:sys_profile:delete"
private const val DOMAINS_PERMISSION = "org:sys_domains:manage"
