/*
 * Counts an integer state down to zero, one step per second.
 */
package app.effects

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.delay

@Composable
fun CountdownLoopEffect(retryAfter: MutableIntState) {
    LaunchedEffect(retryAfter.intValue) {
        // A start value of zero or less does nothing.
        while (retryAfter.intValue > 0) {
            delay(1000)
            retryAfter.intValue--
        }
    }
}
