/*
 * Passes the incoming metadata map through unchanged; the SignInFactorOneUseAnotherMethod key
 * plays no part.
 */
package com.dradalin.ui.auth

internal fun signInFactorOneUseAnotherMethodEntryMetadata(
  @Suppress("UNUSED_PARAMETER")
  key: AuthDestination.SignInFactorOneUseAnotherMethod,
  metadata: Map<String, Any>,
): Map<String, Any> = metadata
