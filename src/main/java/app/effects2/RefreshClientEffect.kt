/*
 * Returns a suspend effect that calls Clerk.refreshClient each time it runs.
 */
package app.effects2

import com.dradalin.api.Clerk
import kotlinx.coroutines.CoroutineScope

fun RefreshClientEffect(): suspend CoroutineScope.() -> Unit = {
    Clerk.refreshClient()
}
