package color

import androidx.compose.ui.graphics.Color
import contentcolor.toContentColor

/** The colour for text drawn on this colour: readable on it. */
fun Color.toColor(): Color = toContentColor()

object AppBarColors {
  /** An app bar's background: the colour it is given. */
  fun backgroundColor(background: Color): Color = background
}
