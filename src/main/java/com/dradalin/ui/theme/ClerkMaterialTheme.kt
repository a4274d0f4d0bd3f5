/*
 * Exposes Clerk theme values to composables by reading composition locals, so each read returns
 * what the nearest provider above the caller supplies. Colors, design and computed colors come
 * straight from their locals, while typography is reached through ClerkThemeProviderAccess.
 */
package com.dradalin.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import com.dradalin.api.ui.ClerkDesign
import com.dradalin.ui.theme.colors.ComputedColors

/** Entry point to access Clerk theme values in Compose scopes. */
object ClerkMaterialTheme {
  val colors: ClerkThemeColors
    @Composable @ReadOnlyComposable get() = LocalClerkThemeColors.current

  val typography: Typography
    /**
     * Unlike the other getters this one is not marked ReadOnlyComposable, because it calls into
     * ClerkThemeProviderAccess.
     */
    @Composable get() = ClerkThemeProviderAccess.typography

  val design: ClerkDesign
    @Composable @ReadOnlyComposable get() = LocalClerkDesign.current

  val shape: RoundedCornerShape
    /**
     * A new shape is built on each read from the current design's borderRadius, and all four
     * corners use that one value.
     */
    @Composable @ReadOnlyComposable get() = RoundedCornerShape(design.borderRadius)

  val computedColors: ComputedColors
    @Composable @ReadOnlyComposable get() = LocalComputedColors.current
}
