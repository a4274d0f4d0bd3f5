package app.effects2

import com.dradalin.telemetry.TelemetryCollector
import com.dradalin.telemetry.TelemetryEvents
import kotlinx.coroutines.CoroutineScope

// Records the view-appeared event when telemetry is on, otherwise runs the fallback.
fun OrganizationProfileViewEffect(
    recordTelemetry: Boolean,
    collector: TelemetryCollector,
    fallback: () -> Unit,
): suspend CoroutineScope.() -> Unit = {
    if (recordTelemetry) {
        // Runs only with telemetry on, so the event and the fallback never both run.
        val rawEvent = TelemetryEvents.viewDidAppear("OrganizationProfileView")
        collector.record(rawEvent)
    } else {
        fallback()
    }
}
