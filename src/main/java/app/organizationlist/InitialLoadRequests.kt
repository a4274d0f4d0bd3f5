package app.organizationlist

import com.dradalin.api.network.ClerkPaginatedResponse
import com.dradalin.api.organizations.OrganizationSuggestion
import com.dradalin.api.user.User
import com.dradalin.api.user.getOrganizationCreationDefaults
import com.dradalin.api.user.getOrganizationInvitations
import com.dradalin.api.user.getOrganizationMemberships
import com.dradalin.api.user.getOrganizationSuggestions
import com.dradalin.ui.organizationlist.OrganizationAccountListViewModel

/** The first page of the user's memberships. */
internal suspend fun fetchActive(viewModel: OrganizationAccountListViewModel, user: User) =
  user.getOrganizationMemberships(0, OrganizationAccountListViewModel.PAGE_SIZE)

/** The first page of the user's pending invitations. */
internal suspend fun fetchPending(viewModel: OrganizationAccountListViewModel, user: User) =
  user.getOrganizationInvitations(0, OrganizationAccountListViewModel.PAGE_SIZE)

/** The first page of the user's suggestions, with the statuses the list shows. */
internal suspend fun fetchSuggestions(viewModel: OrganizationAccountListViewModel, user: User) =
  user.getOrganizationSuggestions(viewModel.suggestionStatuses, 0, OrganizationAccountListViewModel.PAGE_SIZE)

/** What a new organization would start with; the list works without it. */
internal suspend fun fetchDefaults(viewModel: OrganizationAccountListViewModel, user: User) = user.getOrganizationCreationDefaults()

/** Appends a page of suggestions and ends loading more. */
internal class ApplySuggestions(
  private val viewModel: OrganizationAccountListViewModel,
  private val page: ClerkPaginatedResponse<OrganizationSuggestion>,
) {
  fun invoke() {
    val state = viewModel.state.value
    viewModel.state.value = state.copy(suggestions = state.suggestions + page.data, suggestionCount = page.totalCount, loadingMoreSuggestions = false)
  }
}
