package app.ui.color

import androidx.compose.foundation.background
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import com.dradalin.api.ui.ClerkColors

// Applies the palette's background color to the modifier.
object BackgroundModifiers {
  /**
   * The default rectangle fills the full bounds; the background is chained after the given
   * modifier.
   */
  fun background(colors: ClerkColors, modifier: Modifier, shape: Shape = RectangleShape): Modifier =
    modifier.background(colors.background!!, shape)

  /** A dropdown menu's background: the palette's background. */
  fun menuBackground(colors: ClerkColors, modifier: Modifier): Modifier = background(colors, modifier)
}
