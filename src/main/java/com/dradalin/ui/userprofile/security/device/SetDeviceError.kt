package com.dradalin.ui.userprofile.security.device

import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.network.serialization.getErrorMessage

/**
 * Extracts a human-readable message from the [failure] and transitions the [viewModel]'s state
 * to [DeviceViewModel.State.Error].
 */
public class SetDeviceError(
    private val viewModel: DeviceViewModel,
    private val failure: ClerkResult.Failure,
) {
    /**
     * Updates the [viewModel] state with the error message extracted from [failure].
     */
    public fun update() {
        // The message is read from failure on each update call, not when the class is built.
        viewModel.state.value = DeviceViewModel.State.Error(failure.getErrorMessage())
    }
}
