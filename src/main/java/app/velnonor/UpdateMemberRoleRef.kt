/*
 * Two-argument function value that passes a membership and its role string, in that order, to the
 * view model's updateMemberRole.
 */
package app.velnonor

import com.dradalin.api.organizations.OrganizationMembership
import com.dradalin.ui.organizationprofile.members.OrganizationMembersViewModel

class UpdateMemberRoleRef(
    private val viewModel: OrganizationMembersViewModel,
) : (OrganizationMembership, String) -> Unit {
    override fun invoke(membership: OrganizationMembership, role: String) =
        viewModel.updateMemberRole(membership, role)
}
