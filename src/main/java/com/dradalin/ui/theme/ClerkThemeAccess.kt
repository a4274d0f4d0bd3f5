/*
 * A deprecated alias whose getters each forward to the matching ClerkMaterialTheme property, so
 * older callers get the same values.
 */
package com.dradalin.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import com.dradalin.api.ui.ClerkDesign
import com.dradalin.ui.theme.colors.ComputedColors

/**
 * The WARNING level keeps old call sites compiling while the IDE suggests the replacement.
 */
@Deprecated(
  message = "Use ClerkMaterialTheme object instead for accessing theme values",
  replaceWith = ReplaceWith("ClerkMaterialTheme", "com.dradalin.ui.theme.ClerkMaterialTheme"),
  level = DeprecationLevel.WARNING,
)
object ClerkThemeAccess {
  val colors: ClerkThemeColors
    @Composable get() = ClerkMaterialTheme.colors

  val typography: Typography
    @Composable get() = ClerkMaterialTheme.typography

  val design: ClerkDesign
    @Composable get() = ClerkMaterialTheme.design

  val computed: ComputedColors
    /**
     * The name here is computed, but it returns ClerkMaterialTheme.computedColors.
     */
    @Composable get() = ClerkMaterialTheme.computedColors
}
