/*
 * One-argument function value that passes the chosen tab to the view model's selectTab, so callers
 * need not hold the view model.
 */
package app.velnonor

import com.dradalin.ui.organizationprofile.members.OrganizationMembersTab
import com.dradalin.ui.organizationprofile.members.OrganizationMembersViewModel

class SelectTabRef(
    private val viewModel: OrganizationMembersViewModel,
) : (OrganizationMembersTab) -> Unit {
    override fun invoke(tab: OrganizationMembersTab) = viewModel.selectTab(tab)
}
