/*
 * Draws one custom profile row, with a layout chosen by the kind of icon. Resource icons hand off
 * to the shared icon action row. Vector icons get their own clickable row with a primary-colored
 * background, a ripple, the icon, a gap and the title.
 */
package com.dradalin.ui.userprofile.custom

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import backgroundbrush.backgroundBrush
import com.dradalin.ui.core.dimens.horizontalPadding
import com.dradalin.ui.core.dimens.iconSize
import com.dradalin.ui.core.dimens.verticalPadding
import com.dradalin.ui.core.extensions.withMediumWeight
import com.dradalin.ui.core.spacers.Spacers
import com.dradalin.ui.theme.ClerkMaterialTheme
import com.dradalin.ui.userprofile.account.UserProfileIconActionRow
import composecolor.toComposeColor
import contentcolor.toContentColor

@Composable
internal fun CustomRowView(row: UserProfileCustomRow, onClick: () -> Unit, modifier: Modifier = Modifier) {
  // Binding the icon to a local val lets each branch smart-cast it to Resource or Vector and read
  // that subtype's fields.
  when (val icon = row.icon) {
    is UserProfileRowIcon.Resource -> {
      UserProfileIconActionRow(iconRes = icon.resId, label = row.title, onClick = onClick, modifier = modifier)
    }

    is UserProfileRowIcon.Vector -> {
      // Remembered, so one interaction source outlives recomposition and keeps tracking presses
      // for the ripple.
      val interactionSource = remember { MutableInteractionSource() }
      // Modifier order matters here. The background fills the full width first, clickable comes
      // before padding so the padded area is also tappable, and the ripple is the primary color at
      // 10% alpha.
      Row(
        modifier =
          ClerkMaterialTheme.colors.primary
            .backgroundBrush(modifier.fillMaxWidth())
            .clickable(
              interactionSource = interactionSource,
              indication = ripple(color = ClerkMaterialTheme.colors.primary.toComposeColor().copy(alpha = 0.1f)),
              role = Role.Button,
              onClick = onClick,
            )
            .padding(horizontal = horizontalPadding)
            .padding(vertical = verticalPadding),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
      ) {
        // A null content description marks the icon as decorative, so the title text alone labels
        // the row.
        Icon(
          modifier = Modifier.size(iconSize),
          imageVector = icon.imageVector,
          tint = ClerkMaterialTheme.colors.primary.toComposeColor(),
          contentDescription = null,
        )
        // Fixed gap between the icon and the title.
        Spacers.Horizontal.Spacer16()
        // The title color comes from the primary color via toContentColor, matching the primary
        // background brush set on the row.
        Text(
          text = row.title,
          color = ClerkMaterialTheme.colors.primary.toContentColor(),
          style = ClerkMaterialTheme.typography.bodyLarge.withMediumWeight(),
        )
      }
    }
  }
}
