package z

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState

/** Shows [message] in a short snackbar on [hostState]. */
internal class ShowSnackbarLambda(
  private val hostState: SnackbarHostState,
  private val message: String,
) : suspend () -> Unit {
  /**
   * Suspends until the snackbar is dismissed or times out, so the caller waits too.
   */
  override suspend fun invoke() {
    hostState.showSnackbar(message = message, duration = SnackbarDuration.Short)
  }
}
