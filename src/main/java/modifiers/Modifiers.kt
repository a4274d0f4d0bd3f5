/*
 * Two Modifier helpers: one delegates a palette's background to BackgroundModifiers, the other
 * paints a solid colour.
 */
package modifiers

import androidx.compose.foundation.background
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import app.ui.color.BackgroundModifiers
import com.dradalin.api.ui.ClerkColors

/** [modifier] with the palette's background. */
fun ClerkColors.themedBackground(modifier: Modifier): Modifier = BackgroundModifiers.background(this, modifier)

/**
 * Foundation background at the colour's own alpha, with the default rectangle shape.
 */
fun Modifier.backgroundColor(color: Color): Modifier = background(color)
