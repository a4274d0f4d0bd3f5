/*
 * Derives the AuthStart entry's content key with navigation3's defaultContentKey, with visibility
 * checks suppressed.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.dradalin.ui.auth

import androidx.navigation3.runtime.defaultContentKey

internal fun authStartEntryKey(key: AuthDestination.AuthStart): Any = defaultContentKey(key)
