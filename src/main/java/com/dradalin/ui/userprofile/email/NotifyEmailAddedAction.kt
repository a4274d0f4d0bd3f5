package com.dradalin.ui.userprofile.email

import androidx.compose.runtime.State
import com.dradalin.ui.userprofile.verify.Mode

internal suspend fun NotifyEmailAddedAction(
  onModeChange: (Mode) -> Unit,
  model: AddEmailViewModel,
  state: State<AddEmailViewModel.State>
) {
  // Hand the newly added email address over for verification, then reset the state
  if (state.value is AddEmailViewModel.State.Success) {
    onModeChange(Mode.Email((state.value as AddEmailViewModel.State.Success).address))
    // Resetting to Idle keeps a later call from handing the same address over twice.
    model.state.value = AddEmailViewModel.State.Idle
  }
}
