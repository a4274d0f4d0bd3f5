// Stand-in for the telemetry client: events are kept in memory, nothing is sent.
package com.dradalin.telemetry

/** One telemetry event. */
data class TelemetryEvent(val name: String, val payload: Map<String, Any?>)

/** Collects events in memory. */
class TelemetryCollector {
  private val recorded = mutableListOf<TelemetryEvent>()

  /** The events recorded so far, oldest first. */
  val events: List<TelemetryEvent>
    get() = synchronized(recorded) { recorded.toList() }

  fun record(event: TelemetryEvent) {
    synchronized(recorded) { recorded += event }
  }
}

object TelemetryEvents {
  fun viewDidAppear(viewName: String, payload: Map<String, Any?> = emptyMap()) =
    TelemetryEvent("view_did_appear", mapOf("view" to viewName) + payload)
}

fun telemetryPayload(vararg pairs: Pair<String, Any?>): Map<String, Any?> = mapOf(*pairs)
