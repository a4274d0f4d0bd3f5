/*
 * One-argument function value that passes each query string straight to the view model's
 * setMemberQuery.
 */
package app.velnonor

import com.dradalin.ui.organizationprofile.members.OrganizationMembersViewModel

class SetMemberQueryRef(
    private val viewModel: OrganizationMembersViewModel,
) : (String) -> Unit {
    override fun invoke(query: String) = viewModel.setMemberQuery(query)
}
