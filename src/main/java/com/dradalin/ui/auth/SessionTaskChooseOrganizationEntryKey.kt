/*
 * Builds the SessionTaskChooseOrganization destination's content key through navigation3's
 * defaultContentKey, reached by suppressing visibility errors.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.dradalin.ui.auth

import androidx.navigation3.runtime.defaultContentKey

internal fun sessionTaskChooseOrganizationEntryKey(
  key: AuthDestination.SessionTaskChooseOrganization
): Any = defaultContentKey(key)
