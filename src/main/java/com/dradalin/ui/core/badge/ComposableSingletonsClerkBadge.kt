/*
 * Holds a preview composable that stacks five badges, one of each type shown, in a centered column
 * on the theme's surface color so their styles can be compared side by side.
 */
package com.dradalin.ui.core.badge

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.dradalin.ui.core.dimens.badgePadding
import com.dradalin.ui.core.dimens.badgeSpacing
import com.dradalin.ui.theme.ClerkMaterialTheme

/**
 * Preview content showing a badge of every [ClerkBadgeType] in a column.
 */
internal object ComposableSingletonsClerkBadge {
  /**
   * Padding is applied before and after the background, which leaves a margin outside the surface
   * color and a gap between its edge and the badges.
   */
  val lambda: @Composable () -> Unit = {
    Column(
      modifier =
        Modifier.padding(badgePadding).background(ClerkMaterialTheme.colors.surface).padding(badgePadding),
      verticalArrangement = Arrangement.spacedBy(badgeSpacing, Alignment.CenterVertically),
      horizontalAlignment = Alignment.CenterHorizontally,
    ) {
      // No type is passed, so this badge uses Badge's default type.
      Badge(text = "Badge Label")
      Badge(text = "Badge Label", type = ClerkBadgeType.Secondary)
      Badge(text = "Badge Label", type = ClerkBadgeType.Positive)
      Badge(text = "Badge Label", type = ClerkBadgeType.Negative)
      Badge(text = "Badge Label", type = ClerkBadgeType.Warning)
    }
  }
}
