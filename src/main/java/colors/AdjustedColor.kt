package colors

import androidx.compose.ui.graphics.Color

/** A screen's background colour: the colour it is given. */
fun adjustedColor(color: Color): Color = color
