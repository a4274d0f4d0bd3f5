/*
 * Passes the incoming metadata map through unchanged; the SignInFactorTwoUseAnotherMethod key
 * plays no part.
 */
package com.dradalin.ui.auth

internal fun signInFactorTwoUseAnotherMethodEntryMetadata(
  @Suppress("UNUSED_PARAMETER")
  key: AuthDestination.SignInFactorTwoUseAnotherMethod,
  metadata: Map<String, Any>,
): Map<String, Any> = metadata
