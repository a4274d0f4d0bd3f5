/*
 * Loads the first screen of organization data by starting four requests at once in the caller's
 * scope and combining them into one result. Success needs all three list fetches to succeed. When
 * more than one fails, the first failure in active, pending, suggestions order supplies the
 * message. A null defaults result leaves the creation defaults null.
 */
package app.organizationlist

import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.network.serialization.errorMessage
import com.dradalin.api.user.User
import com.dradalin.ui.organizationlist.OrganizationAccountListViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal suspend fun CoroutineScope.InitialLoadCoroutine(viewModel: OrganizationAccountListViewModel, user: User): OrganizationAccountListViewModel.InitialLoadResult {
    val activeResponse = async { fetchActive(viewModel, user) }
    val pendingResponse = async { fetchPending(viewModel, user) }
    val suggestionsResponse = async { fetchSuggestions(viewModel, user) }
    val defaultsResponse = async { fetchDefaults(viewModel, user) }

    // Awaiting in a fixed order does not serialize the requests, because all four already run, so
    // the wait lasts as long as the slowest one.
    val active = activeResponse.await()
    val pending = pendingResponse.await()
    val suggestions = suggestionsResponse.await()
    val defaults = defaultsResponse.await()

    // The creation defaults are optional; only the three list requests decide failure.
    val firstFailure =
        listOf(active, pending, suggestions)
            .filterIsInstance<ClerkResult.Failure>()
            .firstOrNull()
    if (firstFailure != null) {
        return OrganizationAccountListViewModel.InitialLoadResult.Failure(firstFailure.errorMessage)
    }

    // These casts cannot fail, because any Failure among the three returned above.
    return OrganizationAccountListViewModel.InitialLoadResult.Success(
        (active as ClerkResult.Success).value,
        (pending as ClerkResult.Success).value,
        (suggestions as ClerkResult.Success).value,
        defaults?.let { OrganizationAccountListViewModel.creationDefaultsOf(it) },
    )
}
