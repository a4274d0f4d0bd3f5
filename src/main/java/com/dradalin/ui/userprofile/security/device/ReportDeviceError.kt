package com.dradalin.ui.userprofile.security.device

import androidx.compose.runtime.State

/**
 * Passes error messages from the device screen state to a callback.
 *
 * If the [state] is a [DeviceViewModel.State.Error], its message is delivered to [onError].
 *
 * @property onError A callback invoked when an error state is detected.
 * @property state The current state of the device screen.
 */
public class ReportDeviceError(private val onError: (String) -> Unit, private val state: State<DeviceViewModel.State>) {
    /**
     * Checks the current [state] and, if it is an error, passes the [DeviceViewModel.State.Error.message]
     * to the [onError] callback.
     */
    public fun report() {
        // The state is read once into a local so the smart cast holds and the message comes from
        // the value that was checked.
        val currentState = state.value
        // Non-error states do nothing. onError fires again on every call while the error remains.
        if (currentState is DeviceViewModel.State.Error) {
            onError(currentState.message)
        }
    }
}
