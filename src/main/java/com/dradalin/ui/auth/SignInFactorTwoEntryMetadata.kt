/*
 * Hands back the metadata untouched; the SignInFactorTwo key is ignored.
 */
package com.dradalin.ui.auth

internal fun signInFactorTwoEntryMetadata(
  @Suppress("UNUSED_PARAMETER") key: AuthDestination.SignInFactorTwo,
  metadata: Map<String, Any>,
): Map<String, Any> = metadata
