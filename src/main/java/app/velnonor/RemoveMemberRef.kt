/*
 * One-argument function value that hands the given membership to the view model's removeMember, so
 * callers need not hold the view model.
 */
package app.velnonor

import com.dradalin.api.organizations.OrganizationMembership
import com.dradalin.ui.organizationprofile.members.OrganizationMembersViewModel

class RemoveMemberRef(
    private val viewModel: OrganizationMembersViewModel,
) : (OrganizationMembership) -> Unit {
    override fun invoke(membership: OrganizationMembership) = viewModel.removeMember(membership)
}
