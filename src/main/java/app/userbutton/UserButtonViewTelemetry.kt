/*
 * Returns a suspend effect that records a UserButton view-appeared telemetry event when
 * recordTelemetry is true, and otherwise does nothing.
 */
package app.userbutton

import com.dradalin.telemetry.TelemetryCollector
import com.dradalin.telemetry.TelemetryEvents
import kotlinx.coroutines.CoroutineScope

fun UserButtonViewTelemetry(
    recordTelemetry: Boolean,
    collector: TelemetryCollector,
): suspend CoroutineScope.() -> Unit = {
    if (recordTelemetry) {
        val rawEvent = TelemetryEvents.viewDidAppear("UserButton")
        collector.record(rawEvent)
    }
}
