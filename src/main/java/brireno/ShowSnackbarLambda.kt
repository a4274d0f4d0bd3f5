package brireno

import androidx.compose.material3.SnackbarHostState
import com.dradalin.ui.organizationlist.OrganizationAccountListState

internal class ShowSnackbarLambda(
  private val state: OrganizationAccountListState,
  private val snackbarHostState: SnackbarHostState,
  private val action: () -> Unit,
) {
  suspend operator fun invoke() {
    // When errorMessage is null, no snackbar is shown and action never runs.
    state.errorMessage?.let { message ->
      snackbarHostState.showSnackbar(message)
      // showSnackbar suspends until the snackbar is dismissed, so this runs afterwards.
      action()
    }
  }
}
