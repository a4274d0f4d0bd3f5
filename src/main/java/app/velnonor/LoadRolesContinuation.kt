/*
 * Suspending wrapper that returns whatever the view model's loadRoles returns when invoked.
 */
package app.velnonor

import com.dradalin.ui.organizationprofile.members.OrganizationMembersViewModel

/** Continuation to load roles. */
internal class LoadRolesContinuation(private val viewModel: OrganizationMembersViewModel) {
    suspend operator fun invoke() = viewModel.loadRoles()
}
