package com.dradalin.ui.userprofile.security.device

import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.network.serialization.getErrorMessage
import com.dradalin.api.user.User
import com.dradalin.api.user.activeSessions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * A use case class responsible for fetching the list of active sessions for the current user.
 * Handles state updates for Loading, Success, and Error during the network request.
 */
public class LoadAllDevices(
    private val viewModel: AllDevicesViewModel,
    private val user: User,
) {
    /**
     * Fetches active sessions asynchronously and updates the [viewModel] state.
     *
     * This function is designed to be called from a coroutine scope.
     */
    public suspend fun load() {
        // Loading is set on the caller's dispatcher. Only the later updates switch to Main.
        viewModel.state.value = AllDevicesViewModel.State.Loading

        // Fetch the user's active sessions
        val result = user.activeSessions()
        if (result is ClerkResult.Success) {
            // Sorting runs before the Main switch, so only the assignment runs on the main thread.
            val sortedSessions = result.value.sortedForDeviceDisplay()
            withContext(Dispatchers.Main) { viewModel.state.value = AllDevicesViewModel.State.Success(sortedSessions) }
        }
        // Two separate checks: a result that is neither Success nor Failure leaves the state at
        // Loading.
        if (result is ClerkResult.Failure) {
            withContext(Dispatchers.Main) {
                viewModel.state.value = AllDevicesViewModel.State.Error(result.getErrorMessage())
            }
        }
    }
}
