package theming

import androidx.compose.ui.Modifier
import app.ui.color.BackgroundModifiers
import com.dradalin.api.ui.ClerkColors

/** [modifier] with the palette's background. */
fun ClerkColors.paletteBackground(modifier: Modifier): Modifier = BackgroundModifiers.background(this, modifier)
