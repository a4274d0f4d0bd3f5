package modifierutils

import androidx.compose.foundation.background
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape

/** A faint wash of [color] behind the content. */
fun Modifier.background(color: Color): Modifier = background(color.copy(alpha = 0.03f), RectangleShape)
