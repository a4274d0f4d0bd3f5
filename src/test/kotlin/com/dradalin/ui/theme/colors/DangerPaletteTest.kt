/*
 * Tests generateDangerPaletteHsl, which turns a base colour into fifteen shades keyed 25 to 950,
 * and the shadeColor helper it relies on. lightToDark lists the shades in key order, so index 7 is
 * the 500 shade.
 */
package com.dradalin.ui.theme.colors

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class DangerPaletteTest {
  private fun DangerPalette.lightToDark() =
    listOf(
      danger25, danger50, danger100, danger150, danger200, danger300, danger400, danger500,
      danger600, danger700, danger750, danger800, danger850, danger900, danger950,
    )

  /**
   * A tolerance of 0.01 per channel absorbs rounding in the conversion from HSL to RGB.
   */
  private fun assertSameColor(expected: Color, actual: Color) {
    assertEquals(expected.red, actual.red, 0.01f)
    assertEquals(expected.green, actual.green, 0.01f)
    assertEquals(expected.blue, actual.blue, 0.01f)
  }

  /**
   * HSL lightness is the mean of the largest and smallest channels; for example, pure red gives (1
   * + 0) / 2 = 0.5.
   */
  private fun lightness(c: Color) =
    (maxOf(c.red, c.green, c.blue) + minOf(c.red, c.green, c.blue)) / 2f

  @Test
  fun redBaseIs500WithLighterShadesAboveAndDarkerBelow() {
    val base = Color(0xFFEF4444)
    val shades = base.generateDangerPaletteHsl().lightToDark()

    // The base colour itself comes back as the 500 shade.
    assertSameColor(base, shades[7])
    // Luminance must strictly decrease across every adjacent pair, from 25 down to 950.
    shades.zipWithNext().forEach { (lighter, darker) ->
      assertTrue("$lighter should be lighter than $darker", lighter.luminance() > darker.luminance())
    }
    // The extremes reach the palette's bounds: lightness 0.97 for 25 and 0.12 for 950.
    assertEquals(0.97f, lightness(shades.first()), 0.01f)
    assertEquals(0.12f, lightness(shades.last()), 0.01f)
    assertTrue("red stays the dominant channel", shades.all { it.red >= it.green && it.red >= it.blue })
  }

  @Test
  fun greyBaseGivesGreyShades() {
    val shades = Color(0xFF808080).generateDangerPaletteHsl().lightToDark()

    // A grey base has no saturation, so every shade keeps equal channels while the lightness still
    // falls from first to 500 to last.
    shades.forEach { assertTrue("$it is grey", it.red == it.green && it.green == it.blue) }
    assertTrue(shades.first().red > shades[7].red && shades[7].red > shades.last().red)
  }

  @Test
  fun unknownShadeKeyGivesTheBase() {
    val base = hsl.HslColor(0.5f, 0.6f, 0.4f)
    // With both steps at 0.1 and a base lightness of 0.4, an unknown key leaves 0.4, key 400
    // raises it to 0.5 and key 700 lowers it to 0.2; hue and saturation stay the same.
    assertSameColor(hslToColor(0.5f, 0.6f, 0.4f), shadeColor(base, 0.1f, 0.1f, "999"))
    assertSameColor(hslToColor(0.5f, 0.6f, 0.5f), shadeColor(base, 0.1f, 0.1f, "400"))
    assertSameColor(hslToColor(0.5f, 0.6f, 0.2f), shadeColor(base, 0.1f, 0.1f, "700"))
  }
}
