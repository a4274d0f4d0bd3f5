/*
 * Preview helpers: a themed surface to wrap preview content, and a fixed organization with an
 * admin membership of it whose permissions cover members, profile, deletion and domains.
 */
package com.dradalin.ui.organizationprofile

import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import com.dradalin.api.organizations.Organization
import com.dradalin.api.organizations.OrganizationMembership
import com.dradalin.ui.theme.ClerkMaterialTheme

/** Themes a preview and gives it the theme's background. */
@Composable
internal fun ClerkPreviewSurface(content: @Composable () -> Unit) =
  ClerkMaterialTheme { Surface(color = ClerkMaterialTheme.colors.background, content = content) }

/**
 * Built anew on each call; the membership below embeds one, so both carry the same organization
 * id.
 */
internal fun previewOrganizationProfileOrganization() = Organization("org_preview", "Acme Inc", "acme", null)

/** An admin's membership of the preview organization. */
internal fun previewOrganizationProfileMembership() =
  OrganizationMembership(
    id = "orgmem_preview",
    organization = previewOrganizationProfileOrganization(),
    role = "org:admin",
    permissions = listOf("org:sys_memberships:manage", "org:sys_profile:manage", "org:sys_profile:delete", "org:sys_domains:manage"),
  )
