/*
 * Wraps one snackbar display as a suspending function value that can be launched from a coroutine.
 */
package ui.snackbar

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState

// Shows the message as a short snackbar.
internal class ShowSnackbarCoroutine(
  private val snackbarHostState: SnackbarHostState,
  private val message: String,
) : suspend () -> Unit {
  override suspend fun invoke() {
    // Suspends until the snackbar is dismissed or its short duration runs out.
    snackbarHostState.showSnackbar(message, duration = SnackbarDuration.Short)
  }
}
