package app.organizationlist

import com.dradalin.api.session.Session
import com.dradalin.ui.organizationlist.OrganizationAccountListViewModel

/** Stores the activated session in the list state and passes it to the callback. */
internal class ActivatedSessionNotify(
  private val viewModel: OrganizationAccountListViewModel,
  private val session: Session,
  private val onActivated: (Session) -> Unit,
) {
  fun invoke() {
    // activatedSession is set and pendingActionId cleared before the callback, so onActivated runs
    // after the state holds the session.
    viewModel.state.value = viewModel.state.value.copy(pendingActionId = null, activatedSession = session)
    onActivated(session)
  }
}
