/*
 * Calls signOut without a session id and reports the result through the same Compose state objects
 * that session switching uses.
 */
package app.session.actions

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import com.dradalin.api.Clerk
import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.network.serialization.getErrorMessage

public suspend fun SignOutAllAction(
  sheetState: SheetState,
  onComplete: () -> Unit,
  pendingState: MutableState<Any?>,
  errorMessageState: MutableState<String?>,
) {
  // pendingState is cleared on both branches, so the pending marker never outlives the call. Only
  // success hides the sheet and calls onComplete.
  when (val result = Clerk.auth.signOut()) {
    is ClerkResult.Success -> {
      pendingState.value = null
      sheetState.hide()
      onComplete()
    }
    is ClerkResult.Failure -> {
      pendingState.value = null
      errorMessageState.value = result.getErrorMessage()
    }
  }
}
