package organizationcreate

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.State
import com.dradalin.ui.organizationprofile.create.OrganizationCreateFlowState
import com.dradalin.ui.organizationprofile.create.OrganizationCreateFlowViewModel

// Shows the pending error message in a snackbar, then clears it.
internal class ShowErrorSnackbar(
    private val flowState: State<OrganizationCreateFlowState>,
    private val snackbarHostState: SnackbarHostState,
    private val viewModel: OrganizationCreateFlowViewModel,
) {

    suspend fun perform() {
        // errorMessage holds the current error message.
        flowState.value.errorMessage?.let { message ->
            snackbarHostState.showSnackbar(message)
            // showSnackbar suspends until the snackbar is dismissed, so the error clears only
            // afterwards. If the coroutine is cancelled while it is showing, the error stays.
            viewModel.clearError()
        }
    }
}
