/*
 * Offers two screen frames, each built inside ClerkMaterialTheme so that children read the frame's
 * own colours, shapes and typography. The profile frame keeps its title bar fixed and scrolls only
 * the body: an optional error banner that can be dismissed, then the content, then the actions.
 * The auth frame scrolls everything and centres a title, an optional subtitle and the content.
 * Both use the private BackButton.
 */
package com.dradalin.ui.core.scaffold

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import com.dradalin.ui.R
import com.dradalin.ui.core.dimens.horizontalPadding
import com.dradalin.ui.core.dimens.spacingSmall
import com.dradalin.ui.core.extensions.withMediumWeight
import com.dradalin.ui.theme.ClerkMaterialTheme

/**
 * A profile screen: a bar with back and [title], then [content] and [actions] in a scrolling column;
 * [errorMessage], when set, shows above the content with a close button calling [onErrorClose].
 */
@Composable
fun ClerkThemedProfileScaffold(
  title: String,
  modifier: Modifier = Modifier,
  showBack: Boolean = true,
  onBack: () -> Unit = {},
  contentPadding: Dp = horizontalPadding,
  backgroundColor: Color? = null,
  errorMessage: String? = null,
  onErrorClose: () -> Unit = {},
  maxWidth: Dp = Dp.Unspecified,
  actions: @Composable ColumnScope.() -> Unit = {},
  content: @Composable ColumnScope.() -> Unit,
) {
  // The background falls back to the theme background when backgroundColor is null.
  ClerkMaterialTheme {
    // Fill size and background come before the caller's modifier. Any padding passed in therefore
    // applies inside the coloured area.
    Column(modifier = Modifier.fillMaxSize().background(backgroundColor ?: ClerkMaterialTheme.colors.background).then(modifier)) {
      Row(verticalAlignment = Alignment.CenterVertically) {
        if (showBack) BackButton(onBack)
        // Beside a back button the title gets only spacingSmall horizontally; without one it is
        // inset by contentPadding to line up with the body. contentPadding also sets its vertical
        // padding.
        Text(
          text = title,
          modifier = Modifier.padding(horizontal = if (showBack) spacingSmall else contentPadding, vertical = contentPadding),
          style = ClerkMaterialTheme.typography.titleLarge.withMediumWeight(),
          color = ClerkMaterialTheme.colors.foreground,
        )
      }
      // widthIn caps the body at maxWidth before fillMaxWidth, so it fills up to the cap; there is
      // no cap while maxWidth is Unspecified. The padding comes after verticalScroll, so it insets
      // the scrolled content while the scroll area spans the full width.
      Column(
        modifier = Modifier.widthIn(max = maxWidth).fillMaxWidth().verticalScroll(rememberScrollState()).padding(PaddingValues(horizontal = contentPadding)),
      ) {
        // The banner shows while errorMessage is not null. The close button only calls
        // onErrorClose, so the caller must clear the message for the banner to go.
        if (errorMessage != null) {
          Row(
            modifier = Modifier.fillMaxWidth().background(ClerkMaterialTheme.computedColors.backgroundDanger, ClerkMaterialTheme.shape),
            verticalAlignment = Alignment.CenterVertically,
          ) {
            // weight(1f) gives the message the remaining width of the row, keeping the close
            // button at the end.
            Text(errorMessage, modifier = Modifier.weight(1f).padding(spacingSmall), color = ClerkMaterialTheme.colors.danger)
            IconButton(onClick = onErrorClose) {
              Icon(Icons.Filled.Close, contentDescription = stringResource(R.string.dismiss), tint = ClerkMaterialTheme.colors.danger)
            }
          }
        }
        // The actions come after the content in the same scrolling column; they are not pinned to
        // the bottom of the screen.
        content()
        actions()
      }
    }
  }
}

/** A sign-in or sign-up screen: optional back, [title], [subtitle], then [content], centred. */
@Composable
fun ClerkThemedAuthScaffold(
  title: String,
  modifier: Modifier = Modifier,
  subtitle: String? = null,
  hasBackButton: Boolean = true,
  onBackPressed: () -> Unit = {},
  content: @Composable ColumnScope.() -> Unit,
) {
  // Here the whole column scrolls, back button included. The caller's modifier comes before
  // verticalScroll, so padding passed in stays outside the scrolling area.
  ClerkMaterialTheme {
    Column(
      modifier = Modifier.fillMaxSize().background(ClerkMaterialTheme.colors.background).then(modifier).verticalScroll(rememberScrollState()),
      horizontalAlignment = Alignment.CenterHorizontally,
    ) {
      // The back row fills the width so the button sits at the start, even though the column
      // centres its children.
      if (hasBackButton) Row(Modifier.fillMaxWidth()) { BackButton(onBackPressed) }
      Column(modifier = Modifier.padding(horizontal = horizontalPadding), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(title, style = ClerkMaterialTheme.typography.titleLarge.withMediumWeight(), color = ClerkMaterialTheme.colors.foreground)
        // The subtitle shows only when given, muted and spacingSmall below the title.
        subtitle?.let {
          Text(it, modifier = Modifier.padding(top = spacingSmall), style = ClerkMaterialTheme.typography.bodyMedium, color = ClerkMaterialTheme.colors.mutedForeground)
        }
        content()
      }
    }
  }
}

/**
 * A back arrow that mirrors in right-to-left layouts, with a localised content description and the
 * foreground tint.
 */
@Composable
private fun BackButton(onBack: () -> Unit) =
  IconButton(onClick = onBack) {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.back), tint = ClerkMaterialTheme.colors.foreground)
  }
