/*
 * Draws an overflow icon button that opens a dropdown of items and reports the chosen item's id.
 * Whether the menu is open is local remembered state. The button opens it, and dismissing it or
 * choosing an item closes it; on a choice it closes before the callback runs. The items, their
 * order and their flags come entirely from the caller's list.
 */
package com.dradalin.ui.core.menu

import androidx.compose.foundation.layout.Box
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.dradalin.ui.R
import com.dradalin.ui.theme.ClerkMaterialTheme
import kotlinx.collections.immutable.ImmutableList

/** The ids of the more-menu preview's items. */
internal enum class PreviewItemMoreMenu {
  VERIFY,
  SET_AS_PRIMARY,
  REMOVE_EMAIL,
}

/** A "more" button opening a menu of [items]; hidden ones are left out, danger ones in red. */
@Composable
internal fun <T> ItemMoreMenu(items: ImmutableList<DropDownItem<T>>, onItemSelected: (T) -> Unit, modifier: Modifier = Modifier) {
  // The menu starts closed and its state is not saved, so it is closed again after recreation.
  var expanded by remember { mutableStateOf(false) }
  Box(modifier = modifier) {
    IconButton(onClick = { expanded = true }) {
      Icon(Icons.Outlined.MoreVert, contentDescription = stringResource(R.string.more_actions))
    }
    DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
      // Hidden items are filtered out on each composition, while disabled ones still show but
      // can't be picked. Danger items use the danger colour for both the text and the icon tint;
      // all others use the foreground colour.
      items.filterNot { it.isHidden }.forEach { item ->
        val color = if (item.danger) ClerkMaterialTheme.colors.danger else ClerkMaterialTheme.colors.foreground
        DropdownMenuItem(
          text = { Text(item.text, color = color, style = ClerkMaterialTheme.typography.bodyLarge) },
          onClick = {
            expanded = false
            onItemSelected(item.id)
          },
          leadingIcon = item.leadingIcon?.let { icon -> { Icon(icon, contentDescription = null, tint = color) } },
          enabled = item.enabled,
        )
      }
    }
  }
}
