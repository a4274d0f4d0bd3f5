/*
 * Edits the user's names, username and photo. UpdateProfileViewModel's private run sets Loading,
 * calls the API on the current user and maps the result to Error or to a given end state. The view
 * seeds its fields from the user once and sends Save through SaveProfileReference; the photo
 * picker reaches the upload through UploadProfileImageReference. A Saved state makes the screen
 * call onBack, and closing the error resets the state to Idle.
 */
package com.dradalin.ui.userprofile.update

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.ViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dradalin.api.Clerk
import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.network.serialization.getErrorMessage
import com.dradalin.api.user.User
import com.dradalin.api.user.setProfileImage
import com.dradalin.api.user.update
import com.dradalin.ui.R
import com.dradalin.ui.core.avatar.AvatarSize
import com.dradalin.ui.core.avatar.AvatarType
import com.dradalin.ui.core.avatar.AvatarView
import com.dradalin.ui.core.button.standard.ClerkButton
import com.dradalin.ui.core.dimens.verticalPadding
import com.dradalin.ui.core.input.ClerkTextField
import com.dradalin.ui.core.scaffold.ClerkThemedProfileScaffold
import com.dradalin.ui.organizationprofile.form.rememberLogoPicker
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import profileupdate.SaveProfileReference
import profileupdate.UploadProfileImageReference

/**
 * One state flow covers both the profile save and the photo upload.
 */
class UpdateProfileViewModel : ViewModel() {
  sealed interface State {
    data object Idle : State

    data object Loading : State

    data object Saved : State

    data class Error(val message: String) : State
  }

  /**
   * Written by run and by the view's error close; read by the view.
   */
  val state = MutableStateFlow<State>(State.Idle)

  /** Saves the names and username; a null one stays as it is. */
  fun save(firstName: String?, lastName: String?, username: String?) =
    run { Clerk.user?.update(User.UpdateParams(first_name = firstName, last_name = lastName, username = username)) }

  /**
   * Ends in Idle rather than Saved, so a new photo keeps the screen open while Save goes back.
   */
  fun uploadProfileImage(file: File) = run(saved = State.Idle) { Clerk.user?.setProfileImage(file) }

  /**
   * saved is the state reached when the call does not fail; it defaults to Saved.
   */
  private fun run(saved: State = State.Saved, call: suspend () -> ClerkResult<User>?) {
    // Set before launching, so the Save button shows loading at once.
    state.value = State.Loading
    viewModelScope.launch {
      // Anything but Failure, including a null result with no signed-in user, becomes the saved
      // state.
      state.value =
        when (val result = call()) {
          is ClerkResult.Failure -> State.Error(result.getErrorMessage())
          else -> saved
        }
    }
  }
}

/** The user's photo, names and username; Save goes back. */
@Composable
fun UserProfileUpdateView(onBack: () -> Unit, modifier: Modifier = Modifier) {
  val viewModel: UpdateProfileViewModel = viewModel()
  val state by viewModel.state.collectAsStateWithLifecycle()
  val user by Clerk.userFlow.collectAsStateWithLifecycle()
  // Seeded from the user at first composition only; later user emissions do not overwrite edits,
  // and a missing name becomes empty.
  var firstName by remember { mutableStateOf(user?.firstName.orEmpty()) }
  var lastName by remember { mutableStateOf(user?.lastName.orEmpty()) }
  var username by remember { mutableStateOf(user?.username.orEmpty()) }
  val save = SaveProfileReference(viewModel)
  val pick = rememberLogoPicker(UploadProfileImageReference(viewModel))
  // Keyed on state, so onBack runs once each time the state turns Saved.
  LaunchedEffect(state) { if (state == UpdateProfileViewModel.State.Saved) onBack() }
  ClerkThemedProfileScaffold(
    title = stringResource(R.string.update_profile),
    modifier = modifier,
    onBack = onBack,
    errorMessage = (state as? UpdateProfileViewModel.State.Error)?.message,
    onErrorClose = { viewModel.state.value = UpdateProfileViewModel.State.Idle },
  ) {
    // Both the edit and choose-photo actions open the same picker.
    AvatarView(
      imageUrl = user?.imageUrl,
      size = AvatarSize.X_LARGE,
      shape = CircleShape,
      type = AvatarType.USER,
      modifier = Modifier.padding(vertical = verticalPadding),
      showEditButton = true,
      hasPhoto = false,
      onEdit = pick,
      onChoosePhoto = pick,
    )
    ClerkTextField(fieldValue = firstName, onValueChanged = { firstName = it }, modifier = Modifier.fillMaxWidth(), fieldLabel = stringResource(R.string.first_name))
    ClerkTextField(fieldValue = lastName, onValueChanged = { lastName = it }, modifier = Modifier.fillMaxWidth(), fieldLabel = stringResource(R.string.last_name))
    ClerkTextField(fieldValue = username, onValueChanged = { username = it }, modifier = Modifier.fillMaxWidth(), fieldLabel = stringResource(R.string.username))
    // Fields are trimmed, so " Ann " is sent as "Ann"; a blank field is sent as an empty string
    // rather than null.
    ClerkButton(
      text = stringResource(R.string.save),
      onClick = { save(firstName.trim(), lastName.trim(), username.trim()) },
      modifier = Modifier.fillMaxWidth().padding(vertical = verticalPadding),
      loading = state == UpdateProfileViewModel.State.Loading,
    )
  }
}
