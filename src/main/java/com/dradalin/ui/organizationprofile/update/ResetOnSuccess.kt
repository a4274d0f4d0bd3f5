package com.dradalin.ui.organizationprofile.update

import androidx.compose.runtime.State

/**
 * Resets this view model to [OrganizationProfileUpdateViewModel.State.Idle] and invokes [onSuccess]
 * when the current state is [OrganizationProfileUpdateViewModel.State.Success].
 */
internal suspend fun OrganizationProfileUpdateViewModel.ResetOnSuccess(
    onSuccess: () -> Unit,
    state: State<OrganizationProfileUpdateViewModel.State>,
) {
    if (state.value is OrganizationProfileUpdateViewModel.State.Success) {
        // State is reset to Idle before the callback, so a callback that reads state sees Idle,
        // not Success.
        this.mutableState.value = OrganizationProfileUpdateViewModel.State.Idle
        onSuccess()
    }
}
