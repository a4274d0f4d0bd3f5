/*
 * Requests focus whenever phone mode turns off, including on first composition when it starts off.
 */
package app.effects

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.focus.FocusRequester

@Composable
fun FocusRequestEffect(isPhoneMode: Boolean, focusRequester: FocusRequester) {
    LaunchedEffect(isPhoneMode) {
        if (!isPhoneMode) {
            focusRequester.requestFocus()
        }
    }
}
