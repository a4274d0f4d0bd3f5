/*
 * Holds a composable lambda that previews ItemMoreMenu inside a themed row, filled with three
 * sample DropDownItem entries whose selections go to a handler that does nothing.
 */
package com.dradalin.ui.core.menu

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.dradalin.ui.R
import com.dradalin.ui.theme.ClerkMaterialTheme

import kotlinx.collections.immutable.persistentListOf

/**
 * Receives the selected id and ignores it, so choosing an entry in the preview has no effect.
 */
private fun onPreviewItemSelected(menu: PreviewItemMoreMenu) {}

/** Preview content for [ItemMoreMenu]. */
internal val itemMoreMenuPreviewContent: @Composable () -> Unit = {
  Row(
    modifier = Modifier.background(ClerkMaterialTheme.colors.background),
    verticalAlignment = Alignment.Top,
    horizontalArrangement = Arrangement.Start
  ) {
    // Takes all leftover width in the row, pushing the menu to its end.
    Spacer(Modifier.weight(1f))
    // Entries cover one with a leading icon, one plain and one marked danger.
    ItemMoreMenu(
      items =
        persistentListOf(
          DropDownItem(
            PreviewItemMoreMenu.VERIFY,
            text = stringResource(R.string.verify),
            leadingIcon = Icons.Outlined.MoreVert
          ),
          DropDownItem(
            id = PreviewItemMoreMenu.SET_AS_PRIMARY,
            text = stringResource(R.string.set_as_primary)
          ),
          DropDownItem(
            PreviewItemMoreMenu.REMOVE_EMAIL,
            text = stringResource(R.string.remove_email),
            danger = true
          ),
        ),
      onItemSelected = ::onPreviewItemSelected,
    )
  }
}
