/*
 * Reads raw theme values from composition locals, and ClerkMaterialTheme takes its typography from
 * here.
 */
package com.dradalin.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import com.dradalin.api.ui.ClerkColors
import com.dradalin.api.ui.ClerkDesign

/** Provide theme values at the UI component level. */
object ClerkThemeProviderAccess {
  /**
   * Returns the unwrapped ClerkColors, whose fields may be null, rather than ClerkThemeColors.
   */
  val colors: ClerkColors
    @Composable get() = LocalClerkColors.current

  val typography: Typography
    @Composable get() = LocalTypography.current

  val design: ClerkDesign
    @Composable get() = LocalClerkDesign.current
}
