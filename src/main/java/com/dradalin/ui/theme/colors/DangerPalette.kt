/*
 * Holds fifteen danger shades, lightest danger25 to darkest danger950; generateDangerPaletteHsl
 * fills each field, with danger500 built from the unshifted base lightness.
 */
package com.dradalin.ui.theme.colors

import androidx.compose.ui.graphics.Color

data class DangerPalette(
    val danger25: Color,
    val danger50: Color,
    val danger100: Color,
    val danger150: Color,
    val danger200: Color,
    val danger300: Color,
    val danger400: Color,
    val danger500: Color,
    val danger600: Color,
    val danger700: Color,
    val danger750: Color,
    val danger800: Color,
    val danger850: Color,
    val danger900: Color,
    val danger950: Color,
)
