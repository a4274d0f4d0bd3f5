package backgroundbrush

import androidx.compose.foundation.background
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/** [modifier] filled with this colour. */
fun Color.backgroundBrush(modifier: Modifier): Modifier = modifier.background(this)
