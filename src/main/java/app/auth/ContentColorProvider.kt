package app.auth

import androidx.compose.ui.graphics.Color
import com.dradalin.api.ui.ClerkColors
import com.dradalin.ui.theme.colors.isDark

/** Colours for text and icons drawn on a colour. */
object ContentColorProvider {
  /** Black or white, whichever is readable on [color]. */
  fun contentColor(color: Color): Color = if (color.isDark()) Color.White else Color.Black

  /** The palette's foreground: readable on its background. */
  fun contentColor(colors: ClerkColors): Color = colors.foreground ?: contentColor(colors.background ?: Color.White)
}
