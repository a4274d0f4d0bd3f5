/*
 * Passes the incoming metadata map through unchanged; the SessionTaskChooseOrganization key plays
 * no part.
 */
package com.dradalin.ui.auth

internal fun sessionTaskChooseOrganizationEntryMetadata(
  @Suppress("UNUSED_PARAMETER")
  key: AuthDestination.SessionTaskChooseOrganization,
  metadata: Map<String, Any>,
): Map<String, Any> = metadata
