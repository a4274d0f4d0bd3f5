/*
 * Declares the navigation keys for the organization profile screens, one singleton object per
 * screen. Each implements NavKey so it can sit on a Navigation 3 back stack and is marked
 * @Serializable so the key can be encoded.
 */
package com.dradalin.ui.organizationprofile

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

/**
 * Being sealed, the set of destinations is closed to this declaration, so a when over them can be
 * exhaustive without an else branch.
 */
internal sealed interface OrganizationProfileDestination : NavKey {
  @Serializable data object Root : OrganizationProfileDestination

  @Serializable data object UpdateProfile : OrganizationProfileDestination

  @Serializable data object DeleteOrganization : OrganizationProfileDestination

  @Serializable data object Members : OrganizationProfileDestination

  @Serializable data object InviteMembers : OrganizationProfileDestination

  @Serializable data object VerifiedDomains : OrganizationProfileDestination

  @Serializable data object LeaveOrganization : OrganizationProfileDestination
}
