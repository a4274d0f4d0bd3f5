/*
 * Detaches the given lifecycle observer from its owner's lifecycle when Compose disposes the
 * effect; registering the observer beforehand is left to the caller.
 */
package com.dradalin.ui.auth

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class ObserveInProgressAuthRoutingDisposable(
  private val lifecycleOwner: LifecycleOwner,
  private val lifecycleObserver: LifecycleEventObserver,
) : DisposableEffectResult {
  override fun dispose() {
    lifecycleOwner.lifecycle.removeObserver(lifecycleObserver)
  }
}
