package app.organizationlist

import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.network.serialization.errorMessage
import com.dradalin.ui.organizationlist.OrganizationAccountListViewModel

/** Puts the failure's error message into the list state. */
internal class ShowInvitationError(
  private val viewModel: OrganizationAccountListViewModel,
  private val failure: ClerkResult.Failure,
) {
  fun invoke() {
    // Both pendingActionId and errorMessage change together; copy keeps every other field of the
    // current value.
    viewModel.state.value = viewModel.state.value.copy(pendingActionId = null, errorMessage = failure.errorMessage)
  }
}
