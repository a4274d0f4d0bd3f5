/*
 * Wraps the view model's respondToRequest as a one-argument function value, so a caller can reject
 * a membership request without reaching the view model itself.
 */
package app.velnonor

import com.dradalin.api.organizations.OrganizationMembershipRequest
import com.dradalin.ui.organizationprofile.members.OrganizationMembersViewModel

class RejectRequestRef(
    private val viewModel: OrganizationMembersViewModel,
) : (OrganizationMembershipRequest) -> Unit {
    // false answers the request with a reject
    override fun invoke(request: OrganizationMembershipRequest) =
        viewModel.respondToRequest(request, false)
}
