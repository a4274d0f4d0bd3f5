/*
 * Returns the metadata as given; the SessionTaskMfa key never affects it.
 */
package com.dradalin.ui.auth

internal fun sessionTaskMfaEntryMetadata(
  @Suppress("UNUSED_PARAMETER") key: AuthDestination.SessionTaskMfa,
  metadata: Map<String, Any>,
): Map<String, Any> = metadata
