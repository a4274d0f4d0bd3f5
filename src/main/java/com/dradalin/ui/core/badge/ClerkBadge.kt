/*
 * Defines the badge colour types and draws a badge as one Text whose modifier adds the fill, the
 * border and the padding. The type picks a background, border and content colour from the theme
 * palette and its computed colours, and every badge uses the theme shape and small medium-weight
 * label text.
 */
package com.dradalin.ui.core.badge

import androidx.compose.foundation.border
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.dradalin.ui.core.dimens.borderWidth
import com.dradalin.ui.core.dimens.dp4
import com.dradalin.ui.core.dimens.dp8
import com.dradalin.ui.core.extensions.withMediumWeight
import com.dradalin.ui.theme.ClerkMaterialTheme

/** How a badge is coloured. */
enum class ClerkBadgeType {
  Default,
  Secondary,
  Positive,
  Negative,
  Warning,
}

/** A small label in a rounded box, coloured by [type]. */
@Composable
fun Badge(text: String, modifier: Modifier = Modifier, type: ClerkBadgeType = ClerkBadgeType.Default) {
  val colors = ClerkMaterialTheme.colors
  val computed = ClerkMaterialTheme.computedColors
  // Default uses primary for both the fill and the border, so the border blends into the fill.
  // Secondary uses the page background with the computed border and muted text. Positive, Negative
  // and Warning take the computed background and border of their tone, with the plain tone colour
  // for the text.
  val (background: Color, border: Color, content: Color) =
    when (type) {
      ClerkBadgeType.Default -> Triple(colors.primary, colors.primary, colors.primaryForeground)
      ClerkBadgeType.Secondary -> Triple(colors.background, computed.border, colors.mutedForeground)
      ClerkBadgeType.Positive -> Triple(computed.backgroundSuccess, computed.borderSuccess, colors.success)
      ClerkBadgeType.Negative -> Triple(computed.backgroundDanger, computed.borderDanger, colors.danger)
      ClerkBadgeType.Warning -> Triple(computed.backgroundWarning, computed.borderWarning, colors.warning)
    }
  val shape = ClerkMaterialTheme.shape
  // Background and border are applied in the same shape before the padding, so the padding falls
  // inside the border: dp8 horizontally and half of dp4 vertically.
  Text(
    text = text,
    modifier =
      modifier.background(background, shape).border(borderWidth, border, shape).padding(horizontal = dp8, vertical = dp4 / 2),
    color = content,
    style = ClerkMaterialTheme.typography.labelSmall.withMediumWeight(),
  )
}
