/*
 * Copies the view model state with loading cleared and the error set to the failure's
 * errorMessage; CreateOrganizationCoroutine calls it on the main dispatcher.
 */
package sessiontask.organization.coroutines

import com.dradalin.api.network.serialization.ClerkResult.Failure
import com.dradalin.api.network.serialization.errorMessage
import com.dradalin.ui.sessiontask.organization.SessionTaskCreateOrganizationViewModel

internal suspend fun ShowErrorStateAction(
    viewModel: SessionTaskCreateOrganizationViewModel,
    failure: Failure,
) {
    viewModel.state.value = viewModel.state.value.copy(isLoading = false, error = failure.errorMessage)
}
