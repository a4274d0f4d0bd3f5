/*
 * Revokes an invitation through the API; on success it removes that invitation from the view
 * model's state and lowers the invitation count, and on failure it hands the error message to
 * mutationFailed.
 */
package app.velnonor

import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.network.serialization.getErrorMessage
import com.dradalin.api.organizations.OrganizationInvitation
import com.dradalin.api.organizations.revoke
import com.dradalin.ui.organizationprofile.members.OrganizationMembersViewModel

/** Action to revoke an invitation. */
internal class RevokeInvitationAction(
    private val invitation: OrganizationInvitation,
    private val viewModel: OrganizationMembersViewModel,
) {
    suspend operator fun invoke() {
        when (val result = invitation.revoke()) {
            is ClerkResult.Success -> {
                val current = viewModel.state.value
                // Entries are matched by id; the count is floored at zero, so 3 becomes 2 and 0
                // stays 0, and errorMessage is reset to null.
                viewModel.state
                    .value =
                    current.copy(
                        invitations = viewModel.state.value.invitations.filter { it.id != invitation.id },
                        invitationCount = maxOf(viewModel.state.value.invitationCount - 1, 0),
                        errorMessage = null,
                    )
            }
            is ClerkResult.Failure ->
                viewModel.mutationFailed(result.getErrorMessage())
        }
    }
}
