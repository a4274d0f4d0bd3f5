package com.dradalin.ui.core.composition

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import com.dradalin.telemetry.TelemetryCollector

/** The collector that the library's views record their telemetry to. */
internal val libraryTelemetryCollector = TelemetryCollector()

val LocalTelemetryCollector = staticCompositionLocalOf { libraryTelemetryCollector }

/** Provides the library's telemetry collector to [content]. */
@Composable
fun TelemetryProvider(content: @Composable () -> Unit) =
  CompositionLocalProvider(LocalTelemetryCollector provides libraryTelemetryCollector, content = content)
