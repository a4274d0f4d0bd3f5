/*
 * Describes one drop-down menu entry, keyed by an id of any type T.
 */
package com.dradalin.ui.core.menu

import androidx.compose.ui.graphics.vector.ImageVector

internal data class DropDownItem<T>(
  val id: T,
  val text: String,
  val leadingIcon: ImageVector? = null,
  val enabled: Boolean = true,
  val danger: Boolean = false,
  val isHidden: Boolean = false,
)
