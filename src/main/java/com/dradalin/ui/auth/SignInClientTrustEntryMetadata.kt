/*
 * Returns the metadata as given; the SignInClientTrust key is unused.
 */
package com.dradalin.ui.auth

internal fun signInClientTrustEntryMetadata(
  @Suppress("UNUSED_PARAMETER") key: AuthDestination.SignInClientTrust,
  metadata: Map<String, Any>,
): Map<String, Any> = metadata
