/*
 * Sends one view-appearance telemetry event for the auth view, tagged with its mode, each time
 * record is called.
 */
package app.auth

import com.dradalin.telemetry.TelemetryCollector
import com.dradalin.telemetry.TelemetryEvents
import com.dradalin.telemetry.telemetryPayload

// Records the "AuthView" appearance event with the given mode.
internal class RecordViewAppearedTelemetry(
  private val collector: TelemetryCollector,
  private val mode: String,
) {
  suspend fun record() {
    // The mode string goes into the payload unchanged, as its only entry.
    collector.record(
      TelemetryEvents.viewDidAppear(
        viewName = "AuthView",
        payload = telemetryPayload("mode" to mode),
      )
    )
  }
}
