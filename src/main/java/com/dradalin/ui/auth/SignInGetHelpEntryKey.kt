/*
 * Derives the SignInGetHelp content key from navigation3's defaultContentKey, visibility checks
 * suppressed.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.dradalin.ui.auth

import androidx.navigation3.runtime.defaultContentKey

internal fun signInGetHelpEntryKey(key: AuthDestination.SignInGetHelp): Any =
  defaultContentKey(key)
