/*
 * Makes the given session active with its last active organization. On success it clears the
 * pending marker, hides the sheet and calls onComplete; on failure it clears the marker and shows
 * the error.
 */
package app.session.actions

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import com.dradalin.api.Clerk
import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.network.serialization.getErrorMessage
import com.dradalin.api.session.Session

public suspend fun SetActiveSessionAction(
  session: Session,
  sheetState: SheetState,
  onComplete: () -> Unit,
  pendingState: MutableState<Any?>,
  errorMessageState: MutableState<String?>,
) {
  when (val result = Clerk.auth.setActive(session.id, session.lastActiveOrganizationId)) {
    is ClerkResult.Success -> {
      pendingState.value = null
      // hide suspends until the sheet is hidden, so onComplete runs only after it has closed.
      sheetState.hide()
      onComplete()
    }
    is ClerkResult.Failure -> {
      pendingState.value = null
      errorMessageState.value = result.getErrorMessage()
    }
  }
}
