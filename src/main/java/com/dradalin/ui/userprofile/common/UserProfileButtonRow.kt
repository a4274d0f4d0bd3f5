/*
 * Draws a full-width line of text that acts as a button, in the theme's primary colour and
 * medium-weight body style unless the caller overrides them.
 */
package com.dradalin.ui.userprofile.common

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import com.dradalin.ui.core.dimens.horizontalPadding
import com.dradalin.ui.core.dimens.verticalPadding
import com.dradalin.ui.core.extensions.withMediumWeight
import com.dradalin.ui.theme.ClerkMaterialTheme

/** A clickable row that is only its text, in the primary colour unless [color] is given. */
@Composable
fun UserProfileButtonRow(
  text: String,
  onClick: () -> Unit,
  modifier: Modifier = Modifier,
  color: Color = ClerkMaterialTheme.colors.primary,
  textStyle: TextStyle = ClerkMaterialTheme.typography.bodyLarge.withMediumWeight(),
) {
  // clickable is applied before padding, so the padding is part of the touch target; the caller's
  // modifier comes first.
  Text(
    text = text,
    modifier = modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = horizontalPadding, vertical = verticalPadding),
    color = color,
    style = textStyle,
  )
}
