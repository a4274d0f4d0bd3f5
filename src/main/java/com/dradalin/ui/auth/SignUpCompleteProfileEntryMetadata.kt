/*
 * Returns the metadata as given; the SignUpCompleteProfile key is unused.
 */
package com.dradalin.ui.auth

internal fun signUpCompleteProfileEntryMetadata(
  @Suppress("UNUSED_PARAMETER") key: AuthDestination.SignUpCompleteProfile,
  metadata: Map<String, Any>,
): Map<String, Any> = metadata
