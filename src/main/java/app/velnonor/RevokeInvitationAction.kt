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
    /**
     * The invitation leaves the local list only on success; a failure goes to mutationFailed with
     * the server's error message.
     */
    suspend operator fun invoke() {
        when (val result = invitation.revoke()) {
            is ClerkResult.Success -> {
                val current = viewModel.c.value
                // The count is floored at zero, so a stale count of 0 stays 0.
                viewModel.c
                    .value =
                    current.copy(
                        l = viewModel.c.value.l.filter { it.id != invitation.id },
                        m = maxOf(viewModel.c.value.m - 1, 0),
                        u = null,
                    )
            }
            is ClerkResult.Failure ->
                viewModel.mutationFailed(result.getErrorMessage())
        }
    }
}
