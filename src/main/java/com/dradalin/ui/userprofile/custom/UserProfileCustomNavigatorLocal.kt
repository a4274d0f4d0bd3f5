/*
 * Composition local that hands custom destination content its navigator. Because it is static,
 * providing a new value recomposes the whole subtree under the provider.
 */
@file:JvmName("UserProfileCustomNavigatorKt")

package com.dradalin.ui.userprofile.custom

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * CompositionLocal that provides [UserProfileCustomNavigator] to custom destination content.
 */
public val LocalUserProfileCustomNavigator: ProvidableCompositionLocal<UserProfileCustomNavigator> =
  staticCompositionLocalOf {
    // Reading the local with no provider throws IllegalStateException instead of returning a
    // default.
    error(
      "No UserProfileCustomNavigator provided. This is only available inside UserProfileView custom destinations."
    )
  }
