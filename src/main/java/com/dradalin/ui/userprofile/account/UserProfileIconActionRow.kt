/*
 * Draws a full-width, tappable row of a tinted icon, a fixed gap and a label; the profile root
 * uses it for switching accounts and signing out.
 */
package com.dradalin.ui.userprofile.account

import androidx.annotation.DrawableRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import com.dradalin.ui.core.dimens.horizontalPadding
import com.dradalin.ui.core.dimens.iconSize
import com.dradalin.ui.core.dimens.verticalPadding
import com.dradalin.ui.core.extensions.withMediumWeight
import com.dradalin.ui.core.spacers.Spacers
import com.dradalin.ui.theme.ClerkMaterialTheme

/** A clickable row of an icon and a label. */
@Composable
fun UserProfileIconActionRow(@DrawableRes iconRes: Int, label: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
  // The caller's modifier is applied first, and clickable comes before padding, so taps on the
  // padded area also count.
  Row(
    modifier = modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = horizontalPadding, vertical = verticalPadding),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    // The icon has no content description, so the label alone names the action for accessibility
    // services.
    Icon(painterResource(iconRes), contentDescription = null, modifier = Modifier.size(iconSize), tint = ClerkMaterialTheme.colors.mutedForeground)
    Spacers.Horizontal.Spacer16()
    Text(label, color = ClerkMaterialTheme.colors.foreground, style = ClerkMaterialTheme.typography.bodyLarge.withMediumWeight())
  }
}
