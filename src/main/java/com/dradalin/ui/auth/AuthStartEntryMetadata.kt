/*
 * Returns the given metadata unchanged; the AuthStart key is ignored entirely.
 */
package com.dradalin.ui.auth

internal fun authStartEntryMetadata(
  @Suppress("UNUSED_PARAMETER") key: AuthDestination.AuthStart,
  metadata: Map<String, Any>,
): Map<String, Any> = metadata
