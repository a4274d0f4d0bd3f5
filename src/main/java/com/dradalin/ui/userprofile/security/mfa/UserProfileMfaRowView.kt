/*
 * Draws one second-factor row. The style picks the icon and title, an optional badge follows, and
 * when currentState is true a one-item menu runs onAction. The item is labelled regenerate for
 * backup codes and remove, styled as danger, for the others.
 */
package com.dradalin.ui.userprofile.security.mfa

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
import androidx.compose.ui.res.stringResource
import com.dradalin.ui.R
import com.dradalin.ui.core.badge.Badge
import com.dradalin.ui.core.dimens.horizontalPadding
import com.dradalin.ui.core.dimens.iconSize
import com.dradalin.ui.core.dimens.spacingSmall
import com.dradalin.ui.core.menu.DropDownItem
import com.dradalin.ui.core.menu.ItemMoreMenu
import com.dradalin.ui.theme.ClerkMaterialTheme
import kotlinx.collections.immutable.persistentListOf

/**
 * One second factor: its icon and name (SMS with the number), a badge, and when [currentState]
 * (the method is on) a menu to remove it, or, for backup codes, to make new ones.
 */
@Composable
internal fun UserProfileMfaRow(style: Style, badgeText: String? = null, currentState: Boolean = false, onAction: () -> Unit = {}) {
  // Destructures an icon resource and title pair; an SMS title joins the label and number with a
  // space, e.g. "<sms label> +15550100".
  val (icon, title) =
    when (style) {
      is Style.Sms -> R.drawable.ic_phone to "${stringResource(R.string.sms_code)} ${style.phoneNumber.phoneNumber}"
      // The authenticator row uses the key icon and a fixed label.
      Style.AuthenticatorApp -> R.drawable.ic_key to stringResource(R.string.authenticator_application)
      // Backup codes use the sign icon.
      Style.BackupCodes -> R.drawable.ic_sign to stringResource(R.string.backup_codes)
    }
  // The title takes the remaining width, so the badge and menu stay at the end.
  Row(Modifier.fillMaxWidth().padding(horizontal = horizontalPadding, vertical = spacingSmall), verticalAlignment = Alignment.CenterVertically) {
    // Decorative: a null content description leaves the title as the only spoken text.
    Icon(painterResource(icon), contentDescription = null, modifier = Modifier.size(iconSize), tint = ClerkMaterialTheme.colors.mutedForeground)
    Text(title, Modifier.weight(1f).padding(horizontal = spacingSmall), color = ClerkMaterialTheme.colors.foreground)
    badgeText?.let { Badge(it) }
    // With the default false no menu is drawn, leaving the row display-only.
    if (currentState) {
      // The same onAction runs either way; only the label differs.
      val action = stringResource(if (style == Style.BackupCodes) R.string.regenerate else R.string.remove)
      // With a single item, onItemSelected ignores which one was picked.
      ItemMoreMenu(items = persistentListOf(DropDownItem(0, action, danger = style != Style.BackupCodes)), onItemSelected = { onAction() })
    }
  }
}
