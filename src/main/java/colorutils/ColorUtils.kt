package colorutils

import androidx.compose.ui.graphics.Color

/** The colour itself, for text drawn over a faint wash of it (see modifierutils.background). */
fun Color.toColor(): Color = this
