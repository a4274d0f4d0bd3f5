package com.dradalin.ui.core.extensions

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight

/** The same style in medium weight. */
fun TextStyle.withMediumWeight(): TextStyle = copy(fontWeight = FontWeight.Medium)
