/*
 * Wraps the view model's clearError call as a no-argument function value for callers.
 */
package app.velnonor

import com.dradalin.ui.organizationprofile.members.OrganizationMembersViewModel

/** Reference to clear error. */
internal class ClearErrorRef(private val viewModel: OrganizationMembersViewModel) : () -> Unit {
    override fun invoke() = viewModel.clearError()
}
