// Stand-in for the client library's theme settings: what an app passes to restyle the views.
package com.dradalin.api.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Colours an app may set; null leaves the library's default. */
data class ClerkColors(
  val primary: Color? = null,
  val background: Color? = null,
  val input: Color? = null,
  val danger: Color? = null,
  val success: Color? = null,
  val warning: Color? = null,
  val foreground: Color? = null,
  val mutedForeground: Color? = null,
  val primaryForeground: Color? = null,
  val inputForeground: Color? = null,
  val neutral: Color? = null,
  val border: Color? = null,
  val ring: Color? = null,
  @get:JvmName("getMuted_QN2ZGVo") val muted: Color? = null,
  val secondaryButtonBackground: Color? = null,
  val secondaryButtonForeground: Color? = null,
  val shadow: Color? = null,
)

/** Sizes an app may set. */
data class ClerkDesign(
  val spacing: Dp = 16.dp,
  val borderRadius: Dp = 6.dp,
  val logoMaxHeight: Dp = 32.dp,
)

/** An app's theme: its colours and design. */
data class ClerkTheme(val colors: ClerkColors? = null, val design: ClerkDesign? = null)
