/*
 * Runs the first load of the members screen as a suspend function over a coroutine scope, one call
 * after another: roles for members who can manage memberships, then members, invitations and
 * requests for the tabs present.
 */
package app.velnonor

import com.dradalin.api.organizations.OrganizationMembership
import com.dradalin.ui.organizationprofile.members.OrganizationMembersTab
import com.dradalin.ui.organizationprofile.members.OrganizationMembersViewModel
import kotlinx.coroutines.CoroutineScope

class InitialLoadCoroutine(
    private val membership: OrganizationMembership?,
    private val viewModel: OrganizationMembersViewModel,
    private val tabs: List<OrganizationMembersTab>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The safe call with == true makes a null membership skip the role load.
        if (membership?.canManageMemberships == true) {
            viewModel.loadRoles()
        }
        if (tabs.contains(OrganizationMembersTab.Members)) {
            viewModel.loadMembers(true)
        }
        // Passes true, where the separate load coroutines pass false.
        if (tabs.contains(OrganizationMembersTab.Invitations)) {
            viewModel.loadInvitations(true)
        }
        if (tabs.contains(OrganizationMembersTab.Requests)) {
            viewModel.loadRequests(true)
        }
        // Clears isLoading once the chosen loads have returned, including when nothing was loaded
        // at all.
        viewModel.state.value = viewModel.state.value.copy(isLoading = false)
    }
}
