/*
 * Suspending wrapper that calls the view model's loadMembers with true, without any delay.
 */
package app.velnonor

import com.dradalin.ui.organizationprofile.members.OrganizationMembersViewModel

/** Action to reload. */
internal class ReloadMembersAction(private val viewModel: OrganizationMembersViewModel) {
    suspend operator fun invoke() = viewModel.loadMembers(true)
}
