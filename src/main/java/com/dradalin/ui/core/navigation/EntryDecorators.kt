package com.dradalin.ui.core.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.navigation3.rememberViewModelStoreNavEntryDecorator
import androidx.navigation3.runtime.NavEntryDecorator
import androidx.navigation3.runtime.NavKey
import androidx.navigation3.runtime.rememberSaveableStateHolderNavEntryDecorator

/**
 * The entry decorators of a NavDisplay: saved state, and each entry's own view-model store (the
 * lifecycle package's), cleared when the entry is popped or when the display leaves the screen.
 */
@Composable
fun rememberEntryDecorators(): List<NavEntryDecorator<NavKey>> {
  val display = remember { object : ViewModelStoreOwner { override val viewModelStore = ViewModelStore() } }
  DisposableEffect(display) { onDispose(display.viewModelStore::clear) }
  return listOf(rememberSaveableStateHolderNavEntryDecorator(), rememberViewModelStoreNavEntryDecorator(display))
}
