/*
 * Declares the composition local that hands the navigator to custom destination content; reading
 * it where none was provided fails.
 */
@file:JvmName("OrganizationProfileCustomNavigatorKt")

package com.dradalin.ui.organizationprofile.custom

import androidx.compose.runtime.staticCompositionLocalOf

internal val localOrganizationProfileCustomNavigator =
  staticCompositionLocalOf<OrganizationProfileCustomNavigator> { noNavigatorProvided() }

/**
 * Throws IllegalStateException through error(), so reading the local outside a providing scope
 * fails during composition instead of yielding a default.
 */
private fun noNavigatorProvided(): OrganizationProfileCustomNavigator =
  error(
    "No OrganizationProfileCustomNavigator provided. This is only available inside OrganizationProfileView custom destinations."
  )
