/*
 * When invoked, records one view-appeared telemetry event named for the organization switcher,
 * unless recording was turned off at construction.
 */
package brireno

import com.dradalin.telemetry.TelemetryCollector
import com.dradalin.telemetry.TelemetryEvents

internal class ViewAppearTelemetryLambda(
  private val shouldRecord: Boolean,
  private val collector: TelemetryCollector,
) {
  suspend operator fun invoke() {
    // With shouldRecord false, invoke returns without touching the collector.
    if (shouldRecord) {
      collector.record(TelemetryEvents.viewDidAppear("OrganizationSwitcher"))
    }
  }
}
