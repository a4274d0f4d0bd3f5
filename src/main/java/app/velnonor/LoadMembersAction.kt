/*
 * Bundles an organization, a membership and a tab, and forwards them to the view model's load when
 * invoked.
 */
package app.velnonor

import com.dradalin.api.Clerk
import com.dradalin.api.organizations.Organization
import com.dradalin.api.organizations.OrganizationMembership
import com.dradalin.ui.organizationprofile.members.OrganizationMembersTab
import com.dradalin.ui.organizationprofile.members.OrganizationMembersViewModel

/** Action to load data. */
internal class LoadMembersAction(
    private val viewModel: OrganizationMembersViewModel,
    private val organization: Organization,
    private val membership: OrganizationMembership,
    private val tab: OrganizationMembersTab,
) {
    operator fun invoke() {
        // The domains flag is read from Clerk on each invoke rather than captured at construction,
        // so a change made before invocation is picked up.
        viewModel.load(
            organization,
            membership,
            Clerk.organizationDomainsIsEnabled,
            tab,
        )
    }
}
