/*
 * Returns a suspend effect that pops the last back-stack entry; an empty stack stays unchanged.
 */
package app.effects2

import androidx.navigation3.runtime.NavBackStack
import androidx.navigation3.runtime.NavKey
import kotlinx.coroutines.CoroutineScope

fun PopBackStackEffect(backStack: NavBackStack<NavKey>): suspend CoroutineScope.() -> Unit = {
    backStack.removeLastOrNull()
}
