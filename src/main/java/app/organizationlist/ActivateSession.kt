package app.organizationlist

import com.dradalin.api.Clerk
import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.session.Session
import com.dradalin.ui.organizationlist.OrganizationAccountListViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Sets the session active and applies the result on the main thread. */
internal class ActivateSession(
  private val session: Session,
  private val organizationId: String,
  private val viewModel: OrganizationAccountListViewModel,
  private val onActivated: (Session) -> Unit,
) {
  suspend fun invoke() {
    // The first argument is the session's own id; the organization id goes second.
    val result = Clerk.auth.setActive(session.id, organizationId)
    // Both outcomes are applied on the main thread, and both set pendingActionId back to null.
    if (result is ClerkResult.Success) withContext(Dispatchers.Main) { ActivatedSessionUpdate(viewModel, result.value, onActivated).invoke() }
    if (result is ClerkResult.Failure) withContext(Dispatchers.Main) { ShowSessionError(viewModel, result).invoke() }
  }
}
