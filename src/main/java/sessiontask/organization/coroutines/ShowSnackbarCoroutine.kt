/*
 * Shows the message in a snackbar and calls onShown after showSnackbar returns; a null message
 * skips both.
 */
package sessiontask.organization.coroutines

import androidx.compose.material3.SnackbarHostState

internal suspend fun ShowSnackbarCoroutine(
    message: String?,
    snackbarHostState: SnackbarHostState,
    onShown: () -> Unit,
) {
    message?.let {
        snackbarHostState.showSnackbar(it)
        onShown()
    }
}
