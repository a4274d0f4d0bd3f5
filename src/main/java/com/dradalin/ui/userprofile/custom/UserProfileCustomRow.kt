/*
 * Immutable row description: route key, title, icon and placement, by default at the end of the
 * Profile section.
 */
package com.dradalin.ui.userprofile.custom

import androidx.compose.runtime.Immutable

@Immutable
data class UserProfileCustomRow(val routeKey: String, val title: String, val icon: UserProfileRowIcon, val placement: UserProfileCustomRowPlacement = UserProfileCustomRowPlacement.SectionEnd(UserProfileSection.Profile),)
