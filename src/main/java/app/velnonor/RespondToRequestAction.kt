/*
 * Accepts or rejects a membership request depending on the accept flag; on success it drops the
 * request from the view model's list and count, and on failure it reports the error through
 * mutationFailed.
 */
package app.velnonor

import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.network.serialization.getErrorMessage
import com.dradalin.api.organizations.OrganizationMembershipRequest
import com.dradalin.api.organizations.accept
import com.dradalin.api.organizations.reject
import com.dradalin.ui.organizationprofile.members.OrganizationMembersViewModel

/** Action to respond to a request. */
internal class RespondToRequestAction(
    private val accept: Boolean,
    private val request: OrganizationMembershipRequest,
    private val viewModel: OrganizationMembersViewModel,
) {
    suspend operator fun invoke() {
        // Both branches yield a ClerkResult, so one when handles accept and reject alike.
        val result = if (accept) request.accept() else request.reject()
        when (result) {
            is ClerkResult.Success -> {
                val current = viewModel.state.value
                val newList = viewModel.state.value.requests.filter { it.id != request.id }
                // The request count is floored at zero, so 1 becomes 0 and 0 stays 0; the error
                // message is cleared.
                viewModel.state
                    .value =
                    current.copy(
                        requests = newList,
                        requestCount = maxOf(viewModel.state.value.requestCount - 1, 0),
                        errorMessage = null,
                    )
            }
            is ClerkResult.Failure ->
                viewModel.mutationFailed(result.getErrorMessage())
        }
    }
}
