/*
 * Checks that ClerkMaterialTheme passes the colours and design of a given ClerkTheme to its
 * content. It also checks that a nested ClerkMaterialTheme without arguments inherits from the
 * outer one, and that defaults apply when no theme is given. Values are captured into local
 * variables during composition and asserted inside runOnIdle, after composition has settled. Two
 * smaller tests cover the development-mode warning box and the packed muted colour value.
 */
package com.dradalin.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.unit.dp
import app.organizationlist.MutedColorKt
import com.dradalin.api.standin.StandInService
import com.dradalin.api.ui.ClerkColors
import com.dradalin.api.ui.ClerkDesign
import com.dradalin.api.ui.ClerkTheme
import com.dradalin.ui.core.footer.DevelopmentModeWarningBox
import com.dradalin.ui.theme.colors.generateDangerPaletteHsl
import androidx.compose.material3.Text
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ClerkMaterialThemeTest {
  @get:Rule val compose = createComposeRule()

  @Test
  fun themeOverridesColoursAndDesignAndNestedViewsKeepIt() {
    val red = Color(0xFFD00000)
    lateinit var outer: ClerkThemeColors
    lateinit var inner: ClerkThemeColors
    var radius = 0.dp
    var backgroundDanger = Color.Unspecified
    compose.setContent {
      // Only primary, danger and border radius are overridden; every other value should fall back
      // to its default.
      ClerkMaterialTheme(ClerkTheme(colors = ClerkColors(primary = red, danger = red), design = ClerkDesign(borderRadius = 12.dp))) {
        outer = ClerkMaterialTheme.colors
        // A nested call without a theme reads from the enclosing one, so inner sees the outer
        // overrides.
        ClerkMaterialTheme {
          inner = ClerkMaterialTheme.colors
          radius = ClerkMaterialTheme.design.borderRadius
          backgroundDanger = ClerkMaterialTheme.computedColors.backgroundDanger
        }
      }
    }
    compose.runOnIdle {
      assertEquals(red, outer.primary)
      assertEquals(defaultClerkColors.background, outer.background)
      // onSurface is taken from the palette's foreground colour.
      assertEquals(defaultClerkColors.foreground, outer.onSurface)
      assertEquals(red, inner.primary)
      assertEquals(12.dp, radius)
      // The danger background is derived by generating an HSL danger palette from the danger
      // colour and taking its 50 shade.
      assertEquals(red.generateDangerPaletteHsl().danger50, backgroundDanger)
    }
  }

  @Test
  fun withoutThemeTheDefaultsApply() {
    lateinit var colors: ClerkThemeColors
    var spacing = 0.dp
    compose.setContent {
      ClerkMaterialTheme {
        colors = ClerkMaterialTheme.colors
        spacing = ClerkMaterialTheme.design.spacing
      }
    }
    compose.runOnIdle {
      assertEquals(defaultClerkColors, colors.palette)
      assertEquals(ClerkDesign().spacing, spacing)
    }
  }

  @Test
  fun developmentModeLineOnlyInADevelopmentInstance() {
    StandInService.reset()
    // StandInService is reset on both sides of this test because it changes a shared setting that
    // the other tests in this class never reset.
    StandInService.settings.developmentInstance = true
    compose.setContent { ClerkMaterialTheme { DevelopmentModeWarningBox { Text("Body") } } }
    compose.onNodeWithText("Body").assertExists()
    // The warning line appears alongside the wrapped body rather than replacing it.
    compose.onNodeWithText("Development mode").assertExists()
    StandInService.reset()
  }

  @Test
  fun mutedColorValueIsThePackedMutedColour() {
    val muted = Color(0xFF123456)
    // mutedColorValue returns the muted colour's packed value converted to Long.
    assertEquals(muted.value.toLong(), MutedColorKt.mutedColorValue(ClerkColors(muted = muted)))
  }
}
