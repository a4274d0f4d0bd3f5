package com.dradalin.ui.core.composition

import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf

/** A title that replaces the logo in [com.dradalin.ui.core.appbar.ClerkTopAppBar]; null keeps the logo. */
val LocalAppBarTitle = staticCompositionLocalOf<(@Composable () -> Unit)?> { null }
