/*
 * Copies the view model state with loading cleared and the given session stored, keeping every
 * other field.
 */
package sessiontask.organization.coroutines

import com.dradalin.api.session.Session
import com.dradalin.ui.sessiontask.organization.SessionTaskCreateOrganizationViewModel

internal suspend fun SetSessionStateAction(
    viewModel: SessionTaskCreateOrganizationViewModel,
    session: Session,
) {
    viewModel.state.value = viewModel.state.value.copy(isLoading = false, session = session)
}
