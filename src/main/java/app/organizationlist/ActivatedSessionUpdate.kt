package app.organizationlist

import com.dradalin.api.session.Session
import com.dradalin.ui.organizationlist.OrganizationAccountListViewModel

/** Stores the activated session in the list state and passes it to the callback. */
internal class ActivatedSessionUpdate(
  private val viewModel: OrganizationAccountListViewModel,
  private val session: Session,
  private val onActivated: (Session) -> Unit,
) {
  fun invoke() {
    // State is written before the callback, so activatedSession already holds the session when
    // onActivated runs.
    viewModel.state.value = viewModel.state.value.copy(pendingActionId = null, activatedSession = session)
    onActivated(session)
  }
}
