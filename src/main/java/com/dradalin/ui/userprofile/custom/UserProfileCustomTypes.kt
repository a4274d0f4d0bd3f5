package com.dradalin.ui.userprofile.custom

import androidx.annotation.DrawableRes
import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.vector.ImageVector

/** A custom row's icon: a drawable resource or a vector. */
@Immutable
sealed interface UserProfileRowIcon {
  data class Resource(@DrawableRes val resId: Int) : UserProfileRowIcon

  data class Vector(val imageVector: ImageVector) : UserProfileRowIcon
}

/** The lists of the user profile: the profile itself and its security. */
enum class UserProfileSection {
  Profile,
  Security,
}

/** Where a custom row goes: the start or the end of a section. */
@Immutable
sealed interface UserProfileCustomRowPlacement {
  data class SectionStart(val section: UserProfileSection) : UserProfileCustomRowPlacement

  data class SectionEnd(val section: UserProfileSection) : UserProfileCustomRowPlacement
}

/** The custom rows of [section], those asking for its start first. */
internal fun List<UserProfileCustomRow>.inSection(section: UserProfileSection, start: Boolean) =
  filter { row ->
    when (val placement = row.placement) {
      is UserProfileCustomRowPlacement.SectionStart -> start && placement.section == section
      is UserProfileCustomRowPlacement.SectionEnd -> !start && placement.section == section
    }
  }
