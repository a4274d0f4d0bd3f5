package app.organizationlist

import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.ui.organizationlist.OrganizationAccountListViewModel

/** Puts the view model's message for the failure into the list state. */
internal class ShowSessionError(
  private val viewModel: OrganizationAccountListViewModel,
  private val failure: ClerkResult.Failure,
) {
  fun invoke() {
    // The text comes from viewModel.messageOf applied to the failure, not from failure.errorMessage
    // directly.
    viewModel.state.value = viewModel.state.value.copy(pendingActionId = null, errorMessage = viewModel.messageOf(failure))
  }
}
