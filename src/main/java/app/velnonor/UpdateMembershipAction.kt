/*
 * Changes a membership's role within an organization through the API; on success it swaps the
 * returned membership into the view model's member list, and on failure it reports the error
 * through mutationFailed.
 */
package app.velnonor

import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.network.serialization.getErrorMessage
import com.dradalin.api.organizations.OrganizationMembership
import com.dradalin.api.organizations.updateMembership
import com.dradalin.ui.organizationprofile.members.OrganizationMembersViewModel

/** Action to update a membership. */
internal class UpdateMembershipAction(
    private val membership: OrganizationMembership,
    private val organizationId: String,
    private val role: String,
    private val viewModel: OrganizationMembersViewModel,
) {
    suspend operator fun invoke() {
        when (
            val result =
                membership
                    .updateMembership(
                        organizationId,
                        role,
                    )
        ) {
            is ClerkResult.Success -> {
                val current = viewModel.state.value
                // Only entries whose id equals membership.id are replaced, by result.value; if
                // none match, the list is left as is. List order and memberCount stay unchanged,
                // and the error message is cleared.
                viewModel.state
                    .value =
                    current.copy(
                        members = viewModel.state.value.members.map { if (it.id == membership.id) result.value else it },
                        errorMessage = null,
                    )
            }
            is ClerkResult.Failure ->
                viewModel.mutationFailed(result.getErrorMessage())
        }
    }
}
