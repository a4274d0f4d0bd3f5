package contentcolor

import androidx.compose.ui.graphics.Color
import app.auth.ContentColorProvider

/** Black or white, whichever is readable on this colour. */
fun Color.toContentColor(): Color = ContentColorProvider.contentColor(this)
