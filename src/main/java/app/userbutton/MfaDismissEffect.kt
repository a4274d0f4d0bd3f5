/*
 * Returns a suspend effect that calls onDismiss only when shouldDismissAuthWhenMfaResolved accepts
 * the given auth mode and dismissOnResolve flag.
 */
package app.userbutton

import com.dradalin.ui.userbutton.UserButtonAuthMode
import com.dradalin.ui.userbutton.shouldDismissAuthWhenMfaResolved
import kotlinx.coroutines.CoroutineScope

fun MfaDismissEffect(
    mode: UserButtonAuthMode,
    dismissOnResolve: Boolean,
    onDismiss: () -> Unit,
): suspend CoroutineScope.() -> Unit = {
    if (shouldDismissAuthWhenMfaResolved(mode, dismissOnResolve)) {
        onDismiss()
    }
}
