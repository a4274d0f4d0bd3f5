/*
 * Returns the metadata as given; the SignInSetNewPassword key is unused.
 */
package com.dradalin.ui.auth

internal fun signInSetNewPasswordEntryMetadata(
  @Suppress("UNUSED_PARAMETER")
  key: AuthDestination.SignInSetNewPassword,
  metadata: Map<String, Any>,
): Map<String, Any> = metadata
