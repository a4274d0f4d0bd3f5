/*
 * Returns the metadata as given; the SignUpCollectField key is unused.
 */
package com.dradalin.ui.auth

internal fun signUpCollectFieldEntryMetadata(
  @Suppress("UNUSED_PARAMETER") key: AuthDestination.SignUpCollectField,
  metadata: Map<String, Any>,
): Map<String, Any> = metadata
