/*
 * Computes the SignUpCollectField content key via navigation3's defaultContentKey, with visibility
 * checks suppressed.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.dradalin.ui.auth

import androidx.navigation3.runtime.defaultContentKey

internal fun signUpCollectFieldEntryKey(key: AuthDestination.SignUpCollectField): Any =
  defaultContentKey(key)
