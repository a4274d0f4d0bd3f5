/*
 * Runs deletion of the current user's account and publishes its progress as a state flow that
 * moves from Idle to Loading and then to Success or Error. deleteAccount goes through guardUser,
 * sets Loading, launches the delete call in the view model's scope and maps the result to the next
 * state. The same flow is also exposed writable so a view can reset it.
 */
package com.dradalin.ui.userprofile.security.delete

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dradalin.api.log.ClerkLog
import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.network.serialization.getErrorMessage
import com.dradalin.api.user.delete
import com.dradalin.ui.core.common.guardUser
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

internal class DeleteAccountViewModel : ViewModel() {
    sealed interface State {
        object Idle : State
        object Loading : State
        object Success : State
        data class Error(val message: String) : State
    }

    private val _state = MutableStateFlow<State>(State.Idle)
    val state = _state.asStateFlow()

    /** The same state, writable, for the confirmation view to reset. */
    val mutableDeleteAccountState get() = _state

    fun deleteAccount() {
        // The state only changes inside this block, so when guardUser does not run it (its first
        // argument is an empty lambda) the state stays as it was.
        guardUser({}) { user ->
            _state.value = State.Loading

            viewModelScope.launch {
                val result = user.delete()

                // A failure is logged and becomes Error with the same message, and the early
                // return skips the success check.
                if (result is ClerkResult.Failure) {
                    ClerkLog.e("Failed to delete account: ${result.getErrorMessage()}")
                    _state.value = State.Error(result.getErrorMessage())
                    return@launch
                }

                // A result that is neither Failure nor Success leaves the state at Loading.
                if (result is ClerkResult.Success) {
                    _state.value = State.Success
                }
            }
        }
    }
}
