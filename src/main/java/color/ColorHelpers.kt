package color

import androidx.compose.ui.graphics.Color

object AppBarColors {
  /** An app bar's background: the colour it is given. */
  fun backgroundColor(background: Color): Color = background
}
