package composecolor

import androidx.compose.ui.graphics.Color
import contentcolor.toContentColor

/** The colour for icons drawn on this colour: readable on it. */
fun Color.toComposeColor(): Color = toContentColor()
