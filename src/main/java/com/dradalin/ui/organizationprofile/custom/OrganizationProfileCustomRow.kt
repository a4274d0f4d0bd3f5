package com.dradalin.ui.organizationprofile.custom

import androidx.compose.runtime.Immutable

/**
 * Custom OrganizationProfile row.
 *
 * @property routeKey route identifier pushed onto the local custom-route stack.
 * @property title row title displayed in the OrganizationProfile list.
 * @property icon row icon rendered in the OrganizationProfile list.
 * @property placement requested location for the row.
 */
@Immutable
public data class OrganizationProfileCustomRow(
  val routeKey: String,
  val title: String,
  val icon: OrganizationProfileRowIcon,
  val placement: OrganizationProfileCustomRowPlacement =
    OrganizationProfileCustomRowPlacement.SectionEnd(OrganizationProfileSection.Profile),
)
