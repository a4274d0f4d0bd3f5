package app.auth

import androidx.navigation3.runtime.NavBackStack
import androidx.navigation3.runtime.NavKey
import com.dradalin.api.session.Session
import com.dradalin.api.session.SessionTaskKey
import com.dradalin.ui.auth.isSessionTaskDestination
import com.dradalin.ui.auth.pendingSessionTaskDestination
import com.dradalin.ui.auth.shouldRouteToPendingSessionTask

// Routing for pending session tasks: without a session, a session-task
// screen on top is unwound to the root; otherwise the pending task's
// destination is pushed when routing to it is due.
internal class SessionTaskRouter(
  private val backStack: NavBackStack<NavKey>,
  private val session: Session?,
  private val taskKey: SessionTaskKey?,
) {
  fun route() {
    val current = backStack.lastOrNull()
    if (session == null && isSessionTaskDestination(current)) {
      // Pops until only the root entry remains; a stack of one or zero entries is left untouched.
      while (backStack.size > 1) {
        backStack.removeLastOrNull()
      }
    } else if (shouldRouteToPendingSessionTask(taskKey, current)) {
      // Nothing is pushed when no destination exists for the task key.
      pendingSessionTaskDestination(taskKey)?.let { backStack.add(it) }
    }
  }
}
