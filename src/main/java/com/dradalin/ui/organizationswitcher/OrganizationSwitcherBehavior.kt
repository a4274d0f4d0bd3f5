/*
 * Finds the membership for the session's last active organization and decides whether the switcher
 * shows at all.
 */
package com.dradalin.ui.organizationswitcher

import com.dradalin.api.organizations.OrganizationMembership
import com.dradalin.api.session.Session
import com.dradalin.api.user.User

internal fun activeOrganizationMembership(
  user: User?,
  session: Session?,
  loadedMemberships: List<OrganizationMembership>,
): OrganizationMembership? {
  val activeOrganizationId = session?.lastActiveOrganizationId ?: return null
  val localMemberships = user?.organizationMemberships.orEmpty()
  // Loaded memberships are searched before the user's own, so a loaded entry wins when both match
  // the id.
  return (loadedMemberships + localMemberships).firstOrNull {
    it.organization.id == activeOrganizationId
  }
}

internal fun shouldShowOrganizationSwitcher(
  hasUser: Boolean,
  hasSession: Boolean,
  organizationsEnabled: Boolean,
): Boolean = hasUser && hasSession && organizationsEnabled
