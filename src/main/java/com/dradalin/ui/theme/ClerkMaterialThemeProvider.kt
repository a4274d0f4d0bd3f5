/*
 * Provides colours, design and typography to Compose through static composition locals and maps
 * them onto a Material 3 light colour scheme. A ClerkMaterialTheme call reads the palette already
 * provided, overlays the non-null colours of its theme and wraps the result in ClerkThemeColors.
 * It derives ComputedColors from that, provides all of them and then calls MaterialTheme.
 * ClerkThemeOverrideProvider is the same call under another name.
 */
package com.dradalin.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import com.dradalin.api.ui.ClerkColors
import com.dradalin.api.ui.ClerkDesign
import com.dradalin.api.ui.ClerkTheme
import com.dradalin.ui.theme.colors.ComputedColors
import com.dradalin.ui.theme.colors.generateDangerPaletteHsl

/** The colours a view gets where no theme sets them. */
internal val defaultClerkColors =
  ClerkColors(
    primary = Color(0xFF2F3037),
    background = Color.White,
    input = Color.White,
    danger = Color(0xFFEF4444),
    success = Color(0xFF22C543),
    warning = Color(0xFFF36B16),
    foreground = Color(0xFF212126),
    mutedForeground = Color(0xFF747686),
    primaryForeground = Color.White,
    inputForeground = Color(0xFF131316),
    neutral = Color.Black,
    border = Color.Black,
    ring = Color(0xFF2F3037),
    muted = Color(0xFFF7F7F8),
    secondaryButtonBackground = Color.White,
    secondaryButtonForeground = Color(0xFF212126),
    shadow = Color.Black,
  )

/**
 * Static locals: changing a provided value recomposes all content under the provider rather than
 * tracking individual readers. Every default comes from defaultClerkColors, so views composed
 * outside any provider still get a full palette.
 */
val LocalClerkColors = staticCompositionLocalOf { defaultClerkColors }
val LocalClerkThemeColors = staticCompositionLocalOf { ClerkThemeColors(defaultClerkColors) }
val LocalClerkDesign = staticCompositionLocalOf { ClerkDesign() }
/**
 * The default computed colours come from the same derivation a themed call uses, applied to the
 * default palette.
 */
val LocalComputedColors = staticCompositionLocalOf { computedColors(ClerkThemeColors(defaultClerkColors)) }
val LocalTypography = staticCompositionLocalOf { Typography() }

/**
 * Themes [content]: the colours and design of [theme] override those already provided (the
 * defaults at the top), so a nested call without a theme keeps its parent's.
 */
@Composable
fun ClerkMaterialTheme(theme: ClerkTheme? = null, content: @Composable () -> Unit) {
  val base = LocalClerkColors.current
  // Recomputed only when the parent palette or the theme's colours change. With no theme, or no
  // theme colours, the parent palette passes through unchanged.
  val palette = remember(base, theme?.colors) { theme?.colors?.let { base.overriddenBy(it) } ?: base }
  val colors = remember(palette) { ClerkThemeColors(palette) }
  // Design is replaced whole, not merged: a theme's design hides every field of the parent's.
  val design = theme?.design ?: LocalClerkDesign.current
  // Typography only comes from the parent. This call re-provides it and hands it to MaterialTheme.
  val typography = LocalTypography.current
  CompositionLocalProvider(
    LocalClerkColors provides palette,
    LocalClerkThemeColors provides colors,
    LocalClerkDesign provides design,
    LocalComputedColors provides remember(colors) { computedColors(colors) },
    LocalTypography provides typography,
  ) {
    // Only these Material roles are set from the palette. Every other role keeps
    // lightColorScheme's default.
    MaterialTheme(
      colorScheme =
        lightColorScheme(
          primary = colors.primary,
          onPrimary = colors.primaryForeground,
          background = colors.background,
          onBackground = colors.foreground,
          surface = colors.surface,
          onSurface = colors.onSurface,
          onSurfaceVariant = colors.onSurfaceVariant,
          error = colors.error,
        ),
      typography = typography,
      content = content,
    )
  }
}

/** Applies [theme] to everything inside [content], including its own themed views. */
@Composable
fun ClerkThemeOverrideProvider(theme: ClerkTheme?, content: @Composable () -> Unit) = ClerkMaterialTheme(theme, content)

/**
 * Merges field by field: a non-null colour of other wins, and null keeps this palette's colour.
 * Example: an other with only primary set gives the parent palette with a new primary.
 */
private fun ClerkColors.overriddenBy(other: ClerkColors) =
  ClerkColors(
    primary = other.primary ?: primary,
    background = other.background ?: background,
    input = other.input ?: input,
    danger = other.danger ?: danger,
    success = other.success ?: success,
    warning = other.warning ?: warning,
    foreground = other.foreground ?: foreground,
    mutedForeground = other.mutedForeground ?: mutedForeground,
    primaryForeground = other.primaryForeground ?: primaryForeground,
    inputForeground = other.inputForeground ?: inputForeground,
    neutral = other.neutral ?: neutral,
    border = other.border ?: border,
    ring = other.ring ?: ring,
    muted = other.muted ?: muted,
    secondaryButtonBackground = other.secondaryButtonBackground ?: secondaryButtonBackground,
    secondaryButtonForeground = other.secondaryButtonForeground ?: secondaryButtonForeground,
    shadow = other.shadow ?: shadow,
  )

/** Borders and backgrounds derived from the resolved colours; danger ones from its palette. */
internal fun computedColors(colors: ClerkThemeColors): ComputedColors {
  // primaryPressed mixes 20% black into primary. Borders are the border colour at 8% or 11% alpha,
  // and the focused input border is the ring colour at 28%. Success and warning get 12%
  // backgrounds and 40% borders. Danger shades come from a palette generated from the danger
  // colour.
  val danger = colors.danger.generateDangerPaletteHsl()
  return ComputedColors(
    primaryPressed = lerp(colors.primary, Color.Black, 0.2f),
    border = colors.border.copy(alpha = 0.11f),
    buttonBorder = colors.border.copy(alpha = 0.08f),
    inputBorder = colors.border.copy(alpha = 0.11f),
    inputBorderFocused = colors.ring.copy(alpha = 0.28f),
    dangerInputBorder = danger.danger400,
    dangerInputBorderFocused = danger.danger500,
    backgroundTransparent = Color.Transparent,
    backgroundSuccess = colors.success.copy(alpha = 0.12f),
    borderSuccess = colors.success.copy(alpha = 0.4f),
    backgroundDanger = danger.danger50,
    borderDanger = danger.danger200,
    backgroundWarning = colors.warning.copy(alpha = 0.12f),
    borderWarning = colors.warning.copy(alpha = 0.4f),
  )
}
