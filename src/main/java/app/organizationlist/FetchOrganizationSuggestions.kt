package app.organizationlist

import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.user.User
import com.dradalin.api.user.getOrganizationSuggestions
import com.dradalin.ui.organizationlist.OrganizationAccountListState
import com.dradalin.ui.organizationlist.OrganizationAccountListViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Requests organization suggestions for the user and applies the result on the main thread. */
internal class FetchOrganizationSuggestions(
  private val user: User,
  private val viewModel: OrganizationAccountListViewModel,
  private val uiState: OrganizationAccountListState,
) {
  suspend fun invoke() {
    // The second argument is the number of entries already in uiState.suggestions, so it grows as
    // that list grows.
    val result = user.getOrganizationSuggestions(
      viewModel.suggestionStatuses,
      uiState.suggestions.size,
      OrganizationAccountListViewModel.PAGE_SIZE,
    )
    // The request runs on the caller's context; only the state write after it is moved to the main
    // thread.
    if (result is ClerkResult.Success) withContext(Dispatchers.Main) { ApplySuggestions(viewModel, result.value).invoke() }
    if (result is ClerkResult.Failure) withContext(Dispatchers.Main) { ShowFailureMessage(viewModel, result).invoke() }
  }
}
