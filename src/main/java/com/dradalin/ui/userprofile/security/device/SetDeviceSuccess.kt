package com.dradalin.ui.userprofile.security.device

/**
 * Transitions the [viewModel]'s state to [DeviceViewModel.State.Success].
 */
public class SetDeviceSuccess(private val viewModel: DeviceViewModel) {
    /**
     * Updates the [viewModel] state to [DeviceViewModel.State.Success].
     */
    public fun update() {
        // Success carries no data, so repeated calls leave the same state.
        viewModel.state.value = DeviceViewModel.State.Success
    }
}
