/*
 * Shows a short snackbar with the given message once per host state.
 */
package app.signup

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect

@Composable
fun ShowSnackbarEffect(snackbarHostState: SnackbarHostState, message: String) {
    // Keyed only on the host, so a changed message alone shows nothing new.
    LaunchedEffect(snackbarHostState) {
        snackbarHostState.showSnackbar(message, duration = SnackbarDuration.Short)
    }
}
