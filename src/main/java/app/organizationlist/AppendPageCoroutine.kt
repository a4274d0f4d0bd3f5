package app.organizationlist

import com.dradalin.api.network.ClerkPaginatedResponse
import com.dradalin.api.organizations.UserOrganizationInvitation
import com.dradalin.ui.organizationlist.OrganizationAccountListViewModel

internal suspend fun AppendPageCoroutine(
    viewModel: OrganizationAccountListViewModel,
    response: ClerkPaginatedResponse<UserOrganizationInvitation>,
) {
    val value = viewModel.state.value
    // Appends the page to invitations, so 20 held plus 10 gives 30. invitationCount takes the
    // latest total.
    viewModel.state.value = value.copy(
        invitations = value.invitations + response.data,
        invitationCount = response.totalCount,
        loadingMoreInvitations = false,
    )
}
