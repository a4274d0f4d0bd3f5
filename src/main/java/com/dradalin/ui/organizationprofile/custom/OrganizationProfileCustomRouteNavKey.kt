package com.dradalin.ui.organizationprofile.custom

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

/**
 * Minimal [NavKey] used to register a custom route in the Navigation3 back stack.
 *
 * Only the [routeKey] string is stored here.
 */
@Serializable internal data class OrganizationProfileCustomRouteNavKey(val routeKey: String) : NavKey
