/*
 * Adapts the view model's revokeInvitation into a function value taking an invitation, for passing
 * as a callback.
 */
package app.velnonor

import com.dradalin.api.organizations.OrganizationInvitation
import com.dradalin.ui.organizationprofile.members.OrganizationMembersViewModel

/** Reference to revoke an invitation. */
internal class RevokeInvitationRef(private val viewModel: OrganizationMembersViewModel) :
    (OrganizationInvitation) -> Unit {
    override fun invoke(invitation: OrganizationInvitation) = viewModel.revokeInvitation(invitation)
}
