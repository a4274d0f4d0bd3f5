/*
 * Serializable navigation key naming a custom destination by its route string.
 */
package com.dradalin.ui.userprofile.custom

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

@Serializable
internal data class CustomRouteNavKey(val routeKey: String) : NavKey
