/*
 * Draws a row of equal-width rounded segments as a step progress bar, coloring the leading ones as
 * done, plus a preview that shows it on a themed background.
 */
package com.dradalin.ui.core.progress

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.tooling.preview.Preview
import com.dradalin.ui.core.dimens.contentSpacing
import com.dradalin.ui.core.dimens.indicatorHeight
import com.dradalin.ui.theme.ClerkMaterialTheme
import modifiers.themedBackground

/**
 * filled is not clamped: with segments = 4, filled = 6 colors all four and filled = 0 or below
 * colors none.
 */
@Composable
fun ClerkLinearProgressIndicator(
  filled: Int,
  modifier: Modifier = Modifier,
  segments: Int = 4,
) {
  ClerkMaterialTheme {
    Row(
      modifier = Modifier.fillMaxWidth().then(modifier),
      horizontalArrangement = Arrangement.spacedBy(contentSpacing, Alignment.CenterHorizontally),
      verticalAlignment = Alignment.CenterVertically,
    ) {
      // The first `filled` segments use the primary color, the rest a faded neutral.
      for (i in 0 until segments) {
        val color =
          if (i < filled) {
            // The !! throws if the palette has no primary color.
            ClerkMaterialTheme.colors.palette.primary!!
          } else {
            ClerkMaterialTheme.colors.palette.neutral!!.copy(alpha = 0.11f)
          }
        // Weight 1f splits the row width evenly after gaps; clip comes before background so the
        // color is painted inside the circle shape.
        Box(modifier = Modifier.weight(1f).height(indicatorHeight).clip(CircleShape).background(color))
      }
    }
  }
}

@Preview
@Composable
fun PreviewContent() {
  ClerkMaterialTheme {
    Box(
      modifier =
        ClerkMaterialTheme.colors.palette.themedBackground(Modifier.fillMaxWidth()).padding(contentSpacing)
    ) {
      // With the default four segments, this shows two primary and two faded segments.
      ClerkLinearProgressIndicator(filled = 2)
    }
  }
}
