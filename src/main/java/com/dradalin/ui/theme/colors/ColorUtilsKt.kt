/*
 * Turns one base color into a fifteen-shade palette. generateDangerPaletteHsl converts the color
 * from RGB to hue, saturation and lightness. It then splits the lightness range above the base (up
 * to 0.97) and below it (down to 0.12) into equal steps, and calls shadeColor once per key.
 * shadeColor keeps the hue and saturation and moves lightness by as many steps as the key's
 * position in lightShadeKeys or darkShadeKeys. hslToColor converts the result back to RGB. The two
 * key lists set both the step size and each key's step count, so changing their order or length
 * moves every shade.
 */
package com.dradalin.ui.theme.colors

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import hsl.HslColor

/**
 * Ordered from nearest to farthest from 500: "400" is one step lighter and "25" is seven, which
 * lands exactly on the light cap.
 */
internal val lightShadeKeys = listOf("400", "300", "200", "150", "100", "50", "25")

/**
 * Ordered the same way: "600" is one step darker and "950" is seven, which reaches the dark floor.
 */
internal val darkShadeKeys = listOf("600", "700", "750", "800", "850", "900", "950")

/**
 * The luminance is relative and runs from 0 to 1, so pure red at about 0.21 counts as dark.
 */
internal fun Color.isDark(): Boolean = luminance() < 0.5f

/**
 * Converts HSL to RGB
 * @param h Hue (0f..1f)
 * @param s Saturation (0f..1f)
 * @param l Lightness (0f..1f)
 * @return RGB Color
 */
internal fun hslToColor(h: Float, s: Float, l: Float): Color {
    // Handle achromatic (grayscale) case
    if (s == 0f) {
        // With no saturation all three channels equal the lightness, so the hue has no effect.
        return Color(red = l, green = l, blue = l, alpha = 1f)
    }

    // q is the highest channel value and p the lowest; for l = 0.5 and s = 1 this gives q = 1 and
    // p = 0.
    val q = if (l < 0.5f) l * (1f + s) else l + s - l * s
    val p = 2f * l - q

    /**
     * Helper to calculate the individual RGB component based on hue shift
     */
    fun hueToRgb(
        p: Float,
        q: Float,
        t: Float,
    ): Float {
        // One wrap is enough because callers pass a hue in 0..1 shifted by at most a third.
        var t_adj = t
        if (t_adj < 0f) t_adj += 1f
        if (t_adj > 1f) t_adj -= 1f

        return when {
            // The channel rises from p to q, holds at q, falls back, then stays at p; this gives a
            // rise, plateau, fall and floor around the hue circle.
            t_adj < 1f / 6f -> p + (q - p) * 6f * t_adj
            t_adj < 1f / 2f -> q
            t_adj < 2f / 3f -> p + (q - p) * (2f / 3f - t_adj) * 6f
            else -> p
        }
    }

    // For pure red (h = 0, s = 1, l = 0.5): red gets t = 1/3, which gives q = 1; green gets t = 0,
    // which gives 0; blue wraps to 2/3, which gives p = 0.
    val r = hueToRgb(p = p, q = q, t = h + 1f / 3f)
    val g = hueToRgb(p = p, q = q, t = h)
    val b = hueToRgb(p = p, q = q, t = h - 1f / 3f)

    return Color(red = r, green = g, blue = b, alpha = 1f)
}

/**
 * Generates a danger palette from a base danger-500 color
 * @receiver The base red color (should correspond to danger-500)
 * @return Complete palette with all 15 shades
 */
internal fun Color.generateDangerPaletteHsl(): DangerPalette {
    // Extract RGB values
    val r = red
    val g = green
    val b = blue

    // Find min and max of RGB values
    val max = maxOf(r, maxOf(g, b))
    val min = minOf(r, minOf(g, b))

    var h: Float
    var s: Float
    // Lightness is the midpoint of the brightest and dimmest channels; for (0.8, 0.2, 0.2) it is
    // 0.5.
    val l = (max + min) / 2f

    // Equal channels would make d zero, so the grey case skips the divisions.
    if (max == min) {
        // Achromatic (gray)
        h = 0f
        s = 0f
    } else {
        val d = max - min

        // Compute saturation
        s = if (l > 0.5f) d / (2f - max - min) else d / (max + min)

        // Compute hue [0, 1]
        h = when (max) {
            // Equality is checked in order, so if red ties for max the red branch wins; the +6
            // keeps a negative sector value in 0..6. For (0.8, 0.2, 0.2) this gives 0.
            r -> (g - b) / d + (if (g < b) 6f else 0f)
            g -> (b - r) / d + 2f
            else -> (r - g) / d + 4f
        }
        // Scales the sector value from 0..6 down to 0..1, the range hslToColor expects.
        h /= 6f
    }

    // --- Shade Calculation ---
    val minShadeL = 0.12f // Darkest shade lightness
    val maxShadeL = 0.97f // Lightest shade lightness

    val base500L = l

    // For base lightness 0.5, lightStep = 0.47 / 7 ≈ 0.067 and darkStep = 0.38 / 7 ≈ 0.054.
    val lightStep = (maxShadeL - base500L) / lightShadeKeys.size
    val darkStep = (base500L - minShadeL) / darkShadeKeys.size

    // Every shade starts from the same base HSL; only targetKey changes the result.
    return DangerPalette(
        danger25 = shadeColor(
            baseHsl = HslColor(h, s, base500L),
            lightStep = lightStep,
            darkStep = darkStep,
            targetKey = "25",
        ),
        danger50 = shadeColor(
            baseHsl = HslColor(h, s, base500L),
            lightStep = lightStep,
            darkStep = darkStep,
            targetKey = "50",
        ),
        danger100 = shadeColor(
            baseHsl = HslColor(h, s, base500L),
            lightStep = lightStep,
            darkStep = darkStep,
            targetKey = "100",
        ),
        danger150 = shadeColor(
            baseHsl = HslColor(h, s, base500L),
            lightStep = lightStep,
            darkStep = darkStep,
            targetKey = "150",
        ),
        danger200 = shadeColor(
            baseHsl = HslColor(h, s, base500L),
            lightStep = lightStep,
            darkStep = darkStep,
            targetKey = "200",
        ),
        danger300 = shadeColor(
            baseHsl = HslColor(h, s, base500L),
            lightStep = lightStep,
            darkStep = darkStep,
            targetKey = "300",
        ),
        danger400 = shadeColor(
            baseHsl = HslColor(h, s, base500L),
            lightStep = lightStep,
            darkStep = darkStep,
            targetKey = "400",
        ),
        danger500 = shadeColor(
            baseHsl = HslColor(h, s, base500L),
            lightStep = lightStep,
            darkStep = darkStep,
            targetKey = "500",
        ),
        danger600 = shadeColor(
            baseHsl = HslColor(h, s, base500L),
            lightStep = lightStep,
            darkStep = darkStep,
            targetKey = "600",
        ),
        danger700 = shadeColor(
            baseHsl = HslColor(h, s, base500L),
            lightStep = lightStep,
            darkStep = darkStep,
            targetKey = "700",
        ),
        danger750 = shadeColor(
            baseHsl = HslColor(h, s, base500L),
            lightStep = lightStep,
            darkStep = darkStep,
            targetKey = "750",
        ),
        danger800 = shadeColor(
            baseHsl = HslColor(h, s, base500L),
            lightStep = lightStep,
            darkStep = darkStep,
            targetKey = "800",
        ),
        danger850 = shadeColor(
            baseHsl = HslColor(h, s, base500L),
            lightStep = lightStep,
            darkStep = darkStep,
            targetKey = "850",
        ),
        danger900 = shadeColor(
            baseHsl = HslColor(h, s, base500L),
            lightStep = lightStep,
            darkStep = darkStep,
            targetKey = "900",
        ),
        danger950 = shadeColor(
            baseHsl = HslColor(h, s, base500L),
            lightStep = lightStep,
            darkStep = darkStep,
            targetKey = "950",
        ),
    )
}

internal fun shadeColor(baseHsl: HslColor, lightStep: Float, darkStep: Float, targetKey: String): Color {
    // "500" is in neither list, so it is handled here and returns the base color.
    if (targetKey == "500") {
        return hslToColor(
            h = baseHsl.hue,
            s = baseHsl.saturation,
            l = baseHsl.lightness,
        )
    }

    if (targetKey in lightShadeKeys) {
        // Each step further along the list is one step lighter than 500
        val index = lightShadeKeys.indexOf(targetKey)
        // For "100" (index 4) with lightness 0.5, this gives 0.5 + 5 × 0.067 ≈ 0.84.
        val finalL = baseHsl.lightness + (lightStep * (index + 1))
        return hslToColor(
            h = baseHsl.hue,
            s = baseHsl.saturation,
            // Clamped between 0 (black) and 1 (white)
            l = finalL.coerceAtLeast(0f).coerceAtMost(1f),
        )
    }

    if (targetKey in darkShadeKeys) {
        val index = darkShadeKeys.indexOf(targetKey)
        // For "800" (index 3) with lightness 0.5, this gives 0.5 − 4 × 0.054 ≈ 0.28.
        val finalL = baseHsl.lightness - (darkStep * (index + 1))

        return hslToColor(
            h = baseHsl.hue,
            s = baseHsl.saturation,
            // Clamped between 0 and 1 for robustness
            l = finalL.coerceAtLeast(0f).coerceAtMost(1f),
        )
    }

    // Fallback for unknown keys: the base color
    return hslToColor(
        h = baseHsl.hue,
        s = baseHsl.saturation,
        l = baseHsl.lightness,
    )
}
