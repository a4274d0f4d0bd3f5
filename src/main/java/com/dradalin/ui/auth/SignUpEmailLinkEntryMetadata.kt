/*
 * Hands back the metadata untouched; the SignUpEmailLink key is ignored.
 */
package com.dradalin.ui.auth

internal fun signUpEmailLinkEntryMetadata(
  @Suppress("UNUSED_PARAMETER") key: AuthDestination.SignUpEmailLink,
  metadata: Map<String, Any>,
): Map<String, Any> = metadata
