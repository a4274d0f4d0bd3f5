package app.organizationlist

import com.dradalin.api.network.ClerkPaginatedResponse
import com.dradalin.api.organizations.UserOrganizationInvitation
import com.dradalin.ui.organizationlist.OrganizationAccountListViewModel

internal suspend fun AppendPageCoroutine(
    viewModel: OrganizationAccountListViewModel,
    response: ClerkPaginatedResponse<UserOrganizationInvitation>,
) {
    val value = viewModel.c.value
    // Appends the page to g, so 20 held plus 10 gives 30. h takes the latest total.
    viewModel.c.value = value.copy(
        g = value.g + response.data,
        h = response.totalCount,
        m = false,
    )
}
