package com.dradalin.ui.core.navigation

import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * Returns a dismiss callback.
 *
 * Priority:
 * 1. If onDismiss lambda is provided → use it directly.
 * 2. Otherwise → delegate to the activity's onBackPressedDispatcher.
 */
@Composable
fun rememberDismissHandler(onDismiss: (() -> Unit)?): () -> Unit {
    val backPressDispatcherOwner = LocalOnBackPressedDispatcherOwner.current
    val backPressDispatcher = backPressDispatcherOwner?.onBackPressedDispatcher

    // Keyed on both inputs so a new onDismiss or dispatcher yields a fresh callback instead of a
    // stale captured one.
    return remember(onDismiss, backPressDispatcher) {
        {
            if (onDismiss != null) {
                onDismiss()
            } else {
                // With no dispatcher owner in composition, the callback does nothing.
                backPressDispatcher?.onBackPressed()
            }
        }
    }
}
