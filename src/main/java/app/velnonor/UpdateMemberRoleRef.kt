package app.velnonor

import com.dradalin.api.organizations.OrganizationMembership
import com.dradalin.ui.organizationprofile.members.OrganizationMembersViewModel

/**
 * Callback that hands the membership and role string, in that order, to updateMemberRole.
 */
class UpdateMemberRoleRef(
    private val viewModel: OrganizationMembersViewModel,
) : (OrganizationMembership, String) -> Unit {
    override fun invoke(p1: OrganizationMembership, p2: String) =
        viewModel.updateMemberRole(p1, p2)
}
