/*
 * Describes the requested position of a custom row: at a section's start or end, or before or
 * after an existing row.
 */
package com.dradalin.ui.organizationprofile.custom

import androidx.compose.runtime.Immutable

/**
 * Sealed, so a `when` over placements can be exhaustive across these four cases without an else
 * branch.
 */
@Immutable
public sealed interface OrganizationProfileCustomRowPlacement {
  public data class SectionStart(val section: OrganizationProfileSection) :
    OrganizationProfileCustomRowPlacement

  public data class SectionEnd(val section: OrganizationProfileSection) :
    OrganizationProfileCustomRowPlacement

  public data class Before(val row: OrganizationProfileRow) :
    OrganizationProfileCustomRowPlacement

  public data class After(val row: OrganizationProfileRow) :
    OrganizationProfileCustomRowPlacement
}
