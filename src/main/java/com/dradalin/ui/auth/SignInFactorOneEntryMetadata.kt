/*
 * Hands back the metadata untouched; the SignInFactorOne key is ignored.
 */
package com.dradalin.ui.auth

internal fun signInFactorOneEntryMetadata(
  @Suppress("UNUSED_PARAMETER") key: AuthDestination.SignInFactorOne,
  metadata: Map<String, Any>,
): Map<String, Any> = metadata
