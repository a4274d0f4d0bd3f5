/*
 * Returns a suspend effect that signs out the given session through Clerk and handles the result,
 * using the caller's MutableState holders for loading and error.
 */
package app.userbutton

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import com.dradalin.api.Clerk
import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.network.serialization.errorMessage
import com.dradalin.api.session.Session
import kotlinx.coroutines.CoroutineScope

// Signs the session out; on success hides the sheet before notifying, on failure shows the error.
fun SignOutEffect(
    session: Session,
    sheetState: SheetState,
    onSignedOut: () -> Unit,
    loading: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
): suspend CoroutineScope.() -> Unit = {
    val outcome = Clerk.auth.signOut(session.id)
    when (outcome) {
        is ClerkResult.Success -> {
            // SheetState.hide suspends until the hide animation finishes, so onSignedOut runs only
            // after the sheet has closed.
            sheetState.hide()
            onSignedOut()
        }
        is ClerkResult.Failure -> {
            // Only the failure branch resets loading; on success it is left as it was.
            loading.value = false
            errorMessage.value = outcome.errorMessage
        }
    }
}
