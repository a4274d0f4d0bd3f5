package app.organizationlist

import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.network.serialization.errorMessage
import com.dradalin.ui.organizationlist.OrganizationAccountListViewModel

/** Puts the failure's error message into the list state. */
internal class ShowFailureMessage(
  private val viewModel: OrganizationAccountListViewModel,
  private val failure: ClerkResult.Failure,
) {
  fun invoke() {
    // The current value is copied, so only loadingMoreSuggestions and errorMessage change and every
    // other field keeps its value.
    viewModel.state.value = viewModel.state.value.copy(loadingMoreSuggestions = false, errorMessage = failure.errorMessage)
  }
}
