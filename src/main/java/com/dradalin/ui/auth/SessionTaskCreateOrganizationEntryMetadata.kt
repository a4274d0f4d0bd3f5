/*
 * Passes the incoming metadata map through unchanged; the SessionTaskCreateOrganization key plays
 * no part.
 */
package com.dradalin.ui.auth

internal fun sessionTaskCreateOrganizationEntryMetadata(
  @Suppress("UNUSED_PARAMETER")
  key: AuthDestination.SessionTaskCreateOrganization,
  metadata: Map<String, Any>,
): Map<String, Any> = metadata
