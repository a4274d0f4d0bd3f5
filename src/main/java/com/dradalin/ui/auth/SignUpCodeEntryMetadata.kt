/*
 * Hands back the metadata untouched; the SignUpCode key is ignored.
 */
package com.dradalin.ui.auth

internal fun signUpCodeEntryMetadata(
  @Suppress("UNUSED_PARAMETER") key: AuthDestination.SignUpCode,
  metadata: Map<String, Any>,
): Map<String, Any> = metadata
