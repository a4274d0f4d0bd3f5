/*
 * No-argument function value that forwards each call to the view model's submitMemberSearch.
 */
package app.velnonor

import com.dradalin.ui.organizationprofile.members.OrganizationMembersViewModel

class SubmitMemberSearchRef(
    private val viewModel: OrganizationMembersViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.submitMemberSearch()
}
