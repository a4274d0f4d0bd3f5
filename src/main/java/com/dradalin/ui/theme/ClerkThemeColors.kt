package com.dradalin.ui.theme

import com.dradalin.api.ui.ClerkColors

/**
 * Wrapper for Clerk colors to provide easy access in composables. Every value is returned as a
 * non-null Color.
 */
class ClerkThemeColors(private val colors: ClerkColors) {
  /**
   * Each getter uses !!, so it throws NullPointerException when the wrapped ClerkColors leaves
   * that field null. Every field must be set before wrapping.
   */
  val primary
    get() = colors.primary!!

  val background
    get() = colors.background!!

  val input
    get() = colors.input!!

  val danger
    get() = colors.danger!!

  val success
    get() = colors.success!!

  val warning
    get() = colors.warning!!

  val foreground
    get() = colors.foreground!!

  val mutedForeground
    get() = colors.mutedForeground!!

  val primaryForeground
    get() = colors.primaryForeground!!

  val inputForeground
    get() = colors.inputForeground!!

  val neutral
    get() = colors.neutral!!

  val border
    get() = colors.border!!

  val ring
    get() = colors.ring!!

  val muted
    get() = colors.muted!!

  val secondaryButtonBackground
    get() = colors.secondaryButtonBackground!!

  val secondaryButtonForeground
    get() = colors.secondaryButtonForeground!!

  val shadow
    get() = colors.shadow!!

  /** The raw colours, every field set once resolved by [ClerkMaterialTheme]. */
  val palette: ClerkColors
    get() = colors

  /** Text and icons on a surface. */
  val onSurface
    get() = foreground

  /** Secondary text on a surface. */
  val onSurfaceVariant
    get() = mutedForeground

  val error
    get() = danger

  val surface
    get() = background
}
