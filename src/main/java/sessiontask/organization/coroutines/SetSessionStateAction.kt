package sessiontask.organization.coroutines

import com.dradalin.api.session.Session
import com.dradalin.ui.sessiontask.organization.SessionTaskCreateOrganizationViewModel

internal suspend fun SetSessionStateAction(
    viewModel: SessionTaskCreateOrganizationViewModel,
    it: Session,
) {
    val state = viewModel.state
    // Ends loading and stores the session; copy keeps other fields.
    state.value = state.value.copy(isLoading = false, session = it)
}
