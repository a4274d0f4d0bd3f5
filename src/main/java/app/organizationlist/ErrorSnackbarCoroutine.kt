/*
 * Shows the state's pending error message in a snackbar, then clears it through the view model so
 * the same message is not shown again.
 */
package app.organizationlist

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.State
import com.dradalin.ui.organizationlist.OrganizationAccountListState
import com.dradalin.ui.organizationlist.OrganizationAccountListViewModel

internal suspend fun ErrorSnackbarCoroutine(
    stateHolder: State<OrganizationAccountListState>,
    snackbarHostState: SnackbarHostState,
    viewModel: OrganizationAccountListViewModel,
) {
    // A null errorMessage means there is no error to show.
    stateHolder.value.errorMessage?.let { message ->
        snackbarHostState.showSnackbar(message)
        // Runs only after showSnackbar returns, which happens once the snackbar is dismissed.
        viewModel.clearError()
    }
}
