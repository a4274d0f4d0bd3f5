/*
 * Returns the metadata as given; the SignInForgotPassword key is unused.
 */
package com.dradalin.ui.auth

internal fun signInForgotPasswordEntryMetadata(
  @Suppress("UNUSED_PARAMETER")
  key: AuthDestination.SignInForgotPassword,
  metadata: Map<String, Any>,
): Map<String, Any> = metadata
