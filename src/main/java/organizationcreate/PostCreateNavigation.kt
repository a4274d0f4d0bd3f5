/*
 * Handles what follows a completed create. The organization is read from the observed flow state,
 * and nothing happens if there is none. The completed create is then cleared in the view model,
 * and shouldShowPostCreateInviteStep chooses between the invite step and onSkip.
 */
package organizationcreate

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.dradalin.api.organizations.Organization
import com.dradalin.ui.organizationprofile.create.OrganizationCreateFlowState
import com.dradalin.ui.organizationprofile.create.OrganizationCreateFlowViewModel
import com.dradalin.ui.organizationprofile.create.shouldShowPostCreateInviteStep

// Once an organization has been created, either moves on to the invite step or finishes the flow.
internal class PostCreateNavigation(
    private val viewModel: OrganizationCreateFlowViewModel,
    private val showInviteStep: Boolean,
    private val onOrganizationCreated: ((Organization) -> Unit)?,
    private val onSkip: () -> Unit,
    private val flowState: State<OrganizationCreateFlowState>,
    private val createdOrganizationState: MutableState<Organization?>,
) {

    suspend fun perform() {
        // createdOrganization holds the organization produced by a completed create.
        val activeOrganization = flowState.value.createdOrganization ?: return
        // The organization is already held in a local, so clearing the state first does not lose
        // it.
        viewModel.clearCompletedCreate()
        if (shouldShowPostCreateInviteStep(
                activeOrganization,
                showInviteStep,
            )
        ) {
            // A non-null callback returns Unit, so run is skipped. With no callback, invoke yields
            // null and the organization is stored in createdOrganizationState instead.
            onOrganizationCreated?.invoke(activeOrganization) ?: run {
                createdOrganizationState.value = activeOrganization
            }
        } else {
            onSkip()
        }
    }
}
