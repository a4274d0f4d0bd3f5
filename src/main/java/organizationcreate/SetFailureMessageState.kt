package organizationcreate

import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.network.serialization.errorMessage
import com.dradalin.ui.organizationprofile.create.OrganizationCreateFlowViewModel

// Puts the failure's error message into the flow state and ends loading.
internal class SetFailureMessageState(
    private val viewModel: OrganizationCreateFlowViewModel,
    private val failure: ClerkResult.Failure,
) {

    suspend fun perform() {
        // Only the first two positions are replaced. A failure of any result type supplies its
        // message.
        viewModel.state.value =
            viewModel.state.value.copy(
                false,
                failure.errorMessage,
            )
    }
}
