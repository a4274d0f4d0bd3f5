package organizationcreate

import com.dradalin.api.organizations.Organization
import com.dradalin.api.session.Session
import com.dradalin.ui.organizationprofile.create.OrganizationCreateFlowViewModel

// Stores the created organization and its session in the flow state and ends loading.
internal class UpdateCreatedOrganizationState(
    private val viewModel: OrganizationCreateFlowViewModel,
    private val organization: Organization,
    private val session: Session?,
) {

    suspend fun perform() {
        // The current errorMessage is passed back explicitly so that the third and fourth positions
        // can be set positionally without altering it.
        viewModel.state.value = viewModel.state.value.copy(
            false,
            viewModel.state.value.errorMessage,
            organization,
            session,
        )
    }
}
