/*
 * Draws the account section of the user profile's security screen: an uppercase header over one
 * button row that starts account deletion. It wraps itself in ClerkMaterialTheme and reads colors
 * and typography from it. It holds no state, and the tap is handed straight to the caller's
 * onDelete.
 */
package com.dradalin.ui.userprofile.security.delete

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.dradalin.ui.R
import com.dradalin.ui.core.dimens.sectionSpacing
import com.dradalin.ui.core.dimens.topPadding
import com.dradalin.ui.core.extensions.withMediumWeight
import com.dradalin.ui.theme.ClerkMaterialTheme
import com.dradalin.ui.userprofile.common.UserProfileButtonRow

@Composable
internal fun UserProfileDeleteAccountSection(
  modifier: Modifier = Modifier,
  onDelete: () -> Unit,
) {
  ClerkMaterialTheme {
    val colorScheme = ClerkMaterialTheme.colors

    // The caller's modifier is chained last through then, so it is added after full width,
    // background and top padding and cannot undo them.
    Column(
      modifier =
        Modifier
          .fillMaxWidth()
          .background(colorScheme.background)
          .padding(top = topPadding)
          .then(modifier),
      horizontalAlignment = Alignment.Start,
      verticalArrangement = Arrangement.Top,
    ) {
      // The localized account label is uppercased on each composition and inset horizontally by
      // sectionSpacing, while the button row below gets no such padding here.
      Text(
        text = stringResource(R.string.account).uppercase(),
        style = ClerkMaterialTheme.typography.bodySmall.withMediumWeight(),
        color = colorScheme.primary,
        modifier = Modifier.padding(horizontal = sectionSpacing),
      )
      // onDelete is passed through unchanged as onClick, so no confirmation or deletion happens in
      // this composable.
      UserProfileButtonRow(
        stringResource(R.string.delete_account),
        color = colorScheme.primary,
        textStyle =
          ClerkMaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.SemiBold),
        onClick = onDelete,
      )
    }
  }
}
