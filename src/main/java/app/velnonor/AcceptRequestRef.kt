/*
 * Wraps the view model's respondToRequest as a one-argument function value, so a caller can accept
 * a membership request without reaching the view model itself.
 */
package app.velnonor

import com.dradalin.api.organizations.OrganizationMembershipRequest
import com.dradalin.ui.organizationprofile.members.OrganizationMembersViewModel

class AcceptRequestRef(
    private val viewModel: OrganizationMembersViewModel,
) : (OrganizationMembershipRequest) -> Unit {
    // true answers the request with an accept
    override fun invoke(request: OrganizationMembershipRequest) =
        viewModel.respondToRequest(request, true)
}
