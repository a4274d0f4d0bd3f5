/*
 * No-argument function value that forwards each call to the view model's loadMoreInvitations.
 */
package app.velnonor

import com.dradalin.ui.organizationprofile.members.OrganizationMembersViewModel

class LoadMoreInvitationsRef(
    private val viewModel: OrganizationMembersViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.loadMoreInvitations()
}
