/*
 * Removes a member from an organization through the API and, on success, updates the view model's
 * state in place instead of reloading; on failure it passes the error message to mutationFailed.
 */
package app.velnonor

import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.network.serialization.getErrorMessage
import com.dradalin.api.organizations.Organization
import com.dradalin.api.organizations.OrganizationMembership
import com.dradalin.api.organizations.removeMember
import com.dradalin.ui.organizationprofile.members.OrganizationMembersViewModel

/** Action to remove a member. */
internal class RemoveMemberAction(
    private val organization: Organization,
    private val memberId: String,
    private val viewModel: OrganizationMembersViewModel,
    private val membership: OrganizationMembership,
) {
    suspend operator fun invoke() {
        when (val result = organization.removeMember(memberId)) {
            is ClerkResult.Success -> {
                // The filter matches on membership.id, not memberId; memberId goes only to the API
                // call.
                val current = viewModel.state.value
                // The member count drops by one but is floored at zero, so 5 becomes 4 and 0 stays
                // 0; errorMessage is cleared.
                viewModel.state
                    .value =
                    current.copy(
                        members = viewModel.state.value.members.filter { it.id != membership.id },
                        memberCount = maxOf(viewModel.state.value.memberCount - 1, 0),
                        errorMessage = null,
                    )
            }
            is ClerkResult.Failure ->
                viewModel.mutationFailed(result.getErrorMessage())
        }
    }
}
