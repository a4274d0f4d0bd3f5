/*
 * Renders a Material 3 button whose colours, shape and label style come from ClerkMaterialTheme. A
 * configuration carries a style and an emphasis, and together they pick one container colour and
 * one content colour. An icons value can add a leading drawable before the text.
 * ClerkButtonDefaults only passes its arguments through to the two data-class constructors. The
 * composable works out the colour pair once and uses it for both the enabled and disabled looks.
 * While loading, the button is disabled and a spinner in the content colour takes the place of the
 * icon and text.
 */
package com.dradalin.ui.core.button.standard

import androidx.annotation.DrawableRes
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.dradalin.ui.core.dimens.borderWidth
import com.dradalin.ui.core.dimens.iconSize
import com.dradalin.ui.core.dimens.spacingSmall
import com.dradalin.ui.core.dimens.strokeWidthSmall
import androidx.compose.foundation.layout.Spacer
import com.dradalin.ui.core.extensions.withMediumWeight
import com.dradalin.ui.theme.ClerkMaterialTheme

/** How a button looks. */
data class ClerkButtonConfiguration(val style: ButtonStyle = ButtonStyle.Primary, val emphasis: Emphasis = Emphasis.High) {
  /**
   * Picks the colour pair in ClerkButton: Primary uses primary and primaryForeground, Secondary
   * uses the secondary-button colours and adds a border, and Negative uses the danger colour with
   * white content.
   */
  enum class ButtonStyle {
    Primary,
    Secondary,
    Negative,
  }

  /** High shows the text in full colour, Low muted. */
  enum class Emphasis {
    /**
     * Muted means the theme's mutedForeground. Only the Secondary style reads the emphasis, so
     * Primary and Negative buttons look the same at Low and High.
     */
    Low,
    High,
  }
}

/** An icon shown before a button's text. */
data class ClerkButtonIcons(@DrawableRes val leadingIconRes: Int? = null, val leadingIconTint: Color? = null)

/**
 * Both factories have the same defaults as the constructors, so calling them with no arguments
 * gives a Primary, High configuration and no icon.
 */
object ClerkButtonDefaults {
  fun configuration(
    style: ClerkButtonConfiguration.ButtonStyle = ClerkButtonConfiguration.ButtonStyle.Primary,
    emphasis: ClerkButtonConfiguration.Emphasis = ClerkButtonConfiguration.Emphasis.High,
  ) = ClerkButtonConfiguration(style, emphasis)

  fun icons(@DrawableRes leadingIconRes: Int? = null, leadingIconTint: Color? = null) = ClerkButtonIcons(leadingIconRes, leadingIconTint)
}

/** A themed button; a loading one shows a spinner instead of its text and doesn't click. */
@Composable
fun ClerkButton(
  text: String,
  onClick: () -> Unit,
  modifier: Modifier = Modifier,
  enabled: Boolean = true,
  loading: Boolean = false,
  configuration: ClerkButtonConfiguration = ClerkButtonDefaults.configuration(),
  icons: ClerkButtonIcons = ClerkButtonDefaults.icons(),
) {
  // The when below builds a Pair, and destructuring splits it into container and content for every
  // later use in this function.
  val colors = ClerkMaterialTheme.colors
  val (container, content) =
    when (configuration.style) {
      ClerkButtonConfiguration.ButtonStyle.Primary -> colors.primary to colors.primaryForeground
      // For Secondary, High keeps secondaryButtonForeground and Low swaps in mutedForeground; the
      // container colour is the same at either emphasis.
      ClerkButtonConfiguration.ButtonStyle.Secondary ->
        colors.secondaryButtonBackground to
          if (configuration.emphasis == ClerkButtonConfiguration.Emphasis.High) colors.secondaryButtonForeground else colors.mutedForeground
      ClerkButtonConfiguration.ButtonStyle.Negative -> colors.danger to Color.White
    }
  // Loading also disables the button, so a spinning button can't be clicked twice. The disabled
  // colours are the same pair with lowered alpha, the container at 0.5 and the content at 0.7, so
  // a disabled button keeps its style's hue.
  Button(
    onClick = onClick,
    modifier = modifier,
    enabled = enabled && !loading,
    shape = ClerkMaterialTheme.shape,
    colors =
      ButtonDefaults.buttonColors(
        containerColor = container,
        contentColor = content,
        disabledContainerColor = container.copy(alpha = 0.5f),
        disabledContentColor = content.copy(alpha = 0.7f),
      ),
    border =
      if (configuration.style == ClerkButtonConfiguration.ButtonStyle.Secondary) {
        // Only Secondary gets an outline: borderWidth thick, in the computed button-border colour.
        // Every other style passes null and has no border.
        BorderStroke(borderWidth, ClerkMaterialTheme.computedColors.buttonBorder)
      } else {
        null
      },
  ) {
    if (loading) {
      // The spinner is drawn at iconSize in the content colour, so it matches the style and stands
      // in for the whole label.
      CircularProgressIndicator(modifier = Modifier.size(iconSize), color = content, strokeWidth = strokeWidthSmall)
    } else {
      // The icon and its spacer appear only when a resource id is given. A null tint falls back to
      // the content colour, and the null content description marks the icon as decorative.
      icons.leadingIconRes?.let { res ->
        Icon(painterResource(res), contentDescription = null, modifier = Modifier.size(iconSize), tint = icons.leadingIconTint ?: content)
        Spacer(Modifier.width(spacingSmall))
      }
      // Every style and emphasis uses bodyLarge in medium weight; only the colour differs between
      // them.
      Text(text = text, style = ClerkMaterialTheme.typography.bodyLarge.withMediumWeight())
    }
  }
}
