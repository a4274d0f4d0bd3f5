/*
 * Lists the user's signed-in sessions and lets each other one be signed out. AllDevicesViewModel
 * loads the sessions into its state, and DeviceViewModel revokes one and records the outcome. The
 * composable loads once, then watches the revoke state. It reports errors through
 * ReportDeviceError, and on success reloads the list and puts the revoke state back to Idle.
 * sortedForDeviceDisplay orders sessions with the current one first.
 */
package com.dradalin.ui.userprofile.security.device

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.ViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dradalin.api.Clerk
import com.dradalin.api.session.Session
import com.dradalin.ui.R
import com.dradalin.ui.core.badge.Badge
import com.dradalin.ui.core.dimens.horizontalPadding
import com.dradalin.ui.core.dimens.spacingSmall
import com.dradalin.ui.theme.ClerkMaterialTheme
import devicesecurity.RevokeSessionAction
import java.text.DateFormat
import java.util.Date
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/** This device's session first, then the others, most recently active first. */
fun List<Session>.sortedForDeviceDisplay(): List<Session> {
  // Null when there is no current session, so no session is pinned first.
  val current = Clerk.sessionFlow.value?.id
  // Descending on a Boolean puts true first; then newer lastActiveAt wins, e.g. current A at 100,
  // B at 300, C at 200 sorts A, B, C.
  return sortedWith(compareByDescending<Session> { it.id == current }.thenByDescending { it.lastActiveAt })
}

class AllDevicesViewModel : ViewModel() {
  sealed interface State {
    data object Loading : State

    data class Success(val sessions: List<Session>) : State

    data class Error(val message: String) : State
  }

  /**
   * Starts Loading, which renders no rows; written by LoadAllDevices through this ViewModel.
   */
  val state = MutableStateFlow<State>(State.Loading)

  fun load() {
    // With no user nothing is launched and the state stays as it was, Loading on first load.
    val user = Clerk.user ?: return
    // Runs in viewModelScope, so the load is cancelled when the ViewModel is cleared.
    viewModelScope.launch { LoadAllDevices(this@AllDevicesViewModel, user).load() }
  }
}

class DeviceViewModel : ViewModel() {
  sealed interface State {
    data object Idle : State

    data object Success : State

    data class Error(val message: String) : State
  }

  /**
   * Idle is the resting state; the composable writes Idle back after handling a success.
   */
  val state = MutableStateFlow<State>(State.Idle)

  /** Signs the session out on its device. */
  fun revoke(session: Session) {
    // The action gets this ViewModel, through which the outcome lands in state.
    viewModelScope.launch { RevokeSessionAction(session, this@DeviceViewModel)() }
  }
}

/** The user's signed-in devices, this one marked, each other one with Sign out. */
@Composable
fun UserProfileDevicesSection(onError: (String) -> Unit) {
  val devices: AllDevicesViewModel = viewModel()
  val device: DeviceViewModel = viewModel()
  val state by devices.state.collectAsStateWithLifecycle()
  // Kept as a State object, not delegated, so it can be handed to ReportDeviceError.
  val deviceState = device.state.collectAsStateWithLifecycle()
  // Keyed on Unit, so the list loads once per entry into composition.
  LaunchedEffect(Unit) { devices.load() }
  // Keyed on the revoke state's value, so this runs each time it changes.
  LaunchedEffect(deviceState.value) {
    ReportDeviceError(onError, deviceState).report()
    // A success is consumed, so the next sign-out's success is a change and reloads again.
    if (deviceState.value == DeviceViewModel.State.Success) {
      devices.load()
      device.state.value = DeviceViewModel.State.Idle
    }
  }
  Text(stringResource(R.string.active_devices).uppercase(), Modifier.padding(horizontal = horizontalPadding, vertical = spacingSmall), color = ClerkMaterialTheme.colors.mutedForeground, style = ClerkMaterialTheme.typography.bodySmall)
  (state as? AllDevicesViewModel.State.Success)?.sessions?.forEach { session ->
    val current = session.id == Clerk.sessionFlow.value?.id
    Row(Modifier.fillMaxWidth().padding(horizontal = horizontalPadding), verticalAlignment = Alignment.CenterVertically) {
      Column(Modifier.weight(1f)) {
        Text(session.device.orEmpty(), color = ClerkMaterialTheme.colors.foreground)
        // lastActiveAt is read as epoch milliseconds and formatted in the default locale's
        // date-time style.
        Text(DateFormat.getDateTimeInstance().format(Date(session.lastActiveAt)), color = ClerkMaterialTheme.colors.mutedForeground, style = ClerkMaterialTheme.typography.bodySmall)
      }
      // The current session gets a badge instead of a sign-out button, so this device cannot be
      // signed out from its own row.
      if (current) Badge(stringResource(R.string.this_device)) else TextButton(onClick = { device.revoke(session) }) { Text(stringResource(R.string.sign_out_of_device)) }
    }
  }
  (state as? AllDevicesViewModel.State.Error)?.let { Text(it.message, color = ClerkMaterialTheme.colors.danger) }
}
