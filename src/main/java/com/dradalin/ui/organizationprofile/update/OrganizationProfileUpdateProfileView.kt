/*
 * Edits a local copy of the organization's name, slug and logo and hands it to
 * OrganizationProfileUpdateViewModel.save when Save is pressed. The view model's state flow drives
 * the button's spinner and the scaffold's error message. A LaunchedEffect passes each new state,
 * with onBack, to ResetOnSuccess. The logo is tracked as a picked file plus a changed flag, so
 * keeping, replacing and removing it can be told apart.
 */
package com.dradalin.ui.organizationprofile.update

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
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dradalin.api.organizations.Organization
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
import organizationprofile.ClearErrorAction

/** Edits the organization's name, slug and logo; calls [onBack] once saved. */
@Composable
fun OrganizationProfileUpdateProfileView(organization: Organization, onBack: () -> Unit, modifier: Modifier = Modifier) {
  val viewModel: OrganizationProfileUpdateViewModel = viewModel()
  val state = viewModel.state.collectAsStateWithLifecycle()
  // Keyed on the state value, so it runs again each time the state changes.
  LaunchedEffect(state.value) { viewModel.ResetOnSuccess(onBack, state) }
  // Keyed on the organization's id, so all fields start over if a different organization is
  // passed.
  var name by remember(organization.id) { mutableStateOf(organization.name) }
  var slug by remember(organization.id) { mutableStateOf(organization.slug.orEmpty()) }
  var logoFile by remember(organization.id) { mutableStateOf<File?>(null) }
  // A null logoFile alone can't tell "untouched" from "removed". While unchanged, the existing
  // image URL is shown; once changed, null means removed.
  var logoChanged by remember(organization.id) { mutableStateOf(false) }
  val picker =
    rememberLogoPicker {
      logoFile = it
      logoChanged = true
    }
  // True only while the view model reports Loading, which shows the spinner on Save.
  val loading = state.value is OrganizationProfileUpdateViewModel.State.Loading
  ClerkThemedProfileScaffold(
    title = stringResource(R.string.update_profile),
    modifier = modifier,
    onBack = onBack,
    errorMessage = (state.value as? OrganizationProfileUpdateViewModel.State.Error)?.message,
    onErrorClose = ClearErrorAction(viewModel),
  ) {
    // Example: after Remove, logoChanged is true and logoFile null, so no photo is shown and
    // hasPhoto is false. Before any edit, the organization's URL is shown.
    val logo = if (logoChanged) logoFile else organization.imageUrl
    AvatarView(
      imageUrl = organization.imageUrl,
      imageModel = logo,
      size = AvatarSize.X_LARGE,
      shape = CircleShape,
      type = AvatarType.ORGANIZATION,
      modifier = Modifier.padding(vertical = verticalPadding),
      showEditButton = true,
      hasPhoto = logo != null,
      onEdit = { picker() },
      onChoosePhoto = { picker() },
      onRemovePhoto = {
        logoFile = null
        logoChanged = true
      },
    )
    ClerkTextField(fieldValue = name, onValueChanged = { name = it }, modifier = Modifier.fillMaxWidth(), fieldLabel = stringResource(R.string.organization_name))
    ClerkTextField(fieldValue = slug, onValueChanged = { slug = it }, modifier = Modifier.fillMaxWidth(), fieldLabel = stringResource(R.string.slug))
    // Disabled while the name is blank. Name and slug are trimmed on save, and both logo values
    // are passed so that save receives the change flag along with the file.
    ClerkButton(
      text = stringResource(R.string.save),
      onClick = { viewModel.save(organization, name.trim(), slug.trim(), logoFile, logoChanged) },
      modifier = Modifier.fillMaxWidth().padding(vertical = verticalPadding),
      enabled = name.isNotBlank(),
      loading = loading,
    )
  }
}
