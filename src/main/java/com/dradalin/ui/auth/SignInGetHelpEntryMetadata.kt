/*
 * Hands back the metadata untouched; the SignInGetHelp key is ignored.
 */
package com.dradalin.ui.auth

internal fun signInGetHelpEntryMetadata(
  @Suppress("UNUSED_PARAMETER") key: AuthDestination.SignInGetHelp,
  metadata: Map<String, Any>,
): Map<String, Any> = metadata
