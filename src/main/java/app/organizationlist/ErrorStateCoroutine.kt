/*
 * Records a failed request in the view model's state: it stops the load-more indicator and stores
 * the failure's message for display.
 */
package app.organizationlist

import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.network.serialization.errorMessage
import com.dradalin.ui.organizationlist.OrganizationAccountListViewModel

/**
 * The copy overwrites any earlier error message that has not been shown yet.
 */
internal suspend fun ErrorStateCoroutine(
    viewModel: OrganizationAccountListViewModel,
    failure: ClerkResult.Failure,
) {
    // Keeps the other fields. ErrorSnackbarCoroutine shows errorMessage, then clears it.
    viewModel.state.value = viewModel.state.value.copy(loadingMoreInvitations = false, errorMessage = failure.errorMessage)
}
