/*
 * Returns the metadata as given; the SessionTaskResetPassword key is unused.
 */
package com.dradalin.ui.auth

internal fun sessionTaskResetPasswordEntryMetadata(
  @Suppress("UNUSED_PARAMETER")
  key: AuthDestination.SessionTaskResetPassword,
  metadata: Map<String, Any>,
): Map<String, Any> = metadata
