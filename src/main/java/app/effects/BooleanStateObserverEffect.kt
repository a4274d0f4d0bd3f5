/*
 * Forwards a boolean state's value to a callback whenever that value changes.
 */
package app.effects

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State

@Composable
fun BooleanStateObserverEffect(
    autofillRequestEvent: State<Boolean>,
    onRequestHandled: (Boolean) -> Unit,
) {
    // Also fires once on first composition.
    LaunchedEffect(autofillRequestEvent.value) {
        onRequestHandled(autofillRequestEvent.value)
    }
}
