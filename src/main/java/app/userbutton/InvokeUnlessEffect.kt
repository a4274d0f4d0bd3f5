package app.userbutton

import kotlinx.coroutines.CoroutineScope

// Runs the action only while the condition is false.
fun InvokeUnlessEffect(condition: Boolean, action: () -> Unit): suspend CoroutineScope.() -> Unit = {
    if (!condition) action()
}
