/*
 * Shows the delete-account confirmation screen, where the delete button is enabled only after the
 * user types the exact confirmation word. The view reads the view model's state flow and follows
 * it: Loading shows a spinner on the button, Success navigates back through the user profile
 * state, and Error passes its message to onError. After Success or Error, and again when the view
 * leaves composition, the state is written back to Idle. This way a later visit does not replay an
 * old result. TopBar draws the centered title and the close button that calls onBack.
 */
package com.dradalin.ui.userprofile.account

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dradalin.ui.userprofile.security.delete.DeleteAccountViewModel
import com.dradalin.ui.R
import com.dradalin.ui.core.button.standard.ClerkButton
import com.dradalin.ui.core.button.standard.ClerkButtonConfiguration
import com.dradalin.ui.core.button.standard.ClerkButtonDefaults
import com.dradalin.ui.core.dimens.dividerThickness
import com.dradalin.ui.core.dimens.spacing
import com.dradalin.ui.core.input.ClerkTextField
import com.dradalin.ui.core.spacers.Spacers
import com.dradalin.ui.theme.ClerkMaterialTheme
import com.dradalin.ui.userprofile.LocalUserProfileState

/**
 * Account deletion view where the user must type the confirmation text before deleting the account.
 *
 * @param onError Called with the error message when the deletion fails.
 * @param modifier The modifier to apply to the view.
 * @param model The view model that performs the deletion.
 * @param onBack Called when the close button of the top bar is pressed.
 */
@Composable
internal fun UserProfileDeleteAccountConfirmationView(
  onError: (String) -> Unit,
  modifier: Modifier = Modifier,
  model: DeleteAccountViewModel = viewModel(),
  onBack: () -> Unit,
) {

  val userProfileState = LocalUserProfileState.current
  // collectAsStateWithLifecycle gathers values only while the lifecycle is at least STARTED, so
  // state changes that arrive while the screen is in the background are picked up when it returns.
  val deleteState = model.state.collectAsStateWithLifecycle()
  // Held with remember rather than rememberSaveable, so the typed text survives recomposition but
  // is cleared when the activity is recreated.
  val confirmationText = remember { mutableStateOf("") }

  // Keyed on the state value, so this effect restarts on every state change. Resetting to Idle on
  // Success keeps a restart from calling navigate-back a second time while the view model still
  // holds Success.
  LaunchedEffect(deleteState.value) {
    when (deleteState.value) {
      is DeleteAccountViewModel.State.Success -> {
        model.mutableDeleteAccountState.value = DeleteAccountViewModel.State.Idle
        userProfileState.onUserProfileNavigateBack()
      }
      else -> {}
    }
  }

  // This effect is in composition only while the state is Error. Writing Idle after reporting
  // removes it, so the next failure enters as a fresh change and is reported again.
  if (deleteState.value is DeleteAccountViewModel.State.Error) {
    LaunchedEffect(deleteState.value) {
      val errorState = deleteState.value as DeleteAccountViewModel.State.Error
      onError(errorState.message)
      model.mutableDeleteAccountState.value = DeleteAccountViewModel.State.Idle
    }
  }

  // Keyed on Unit, so it is set up once per entry into composition. The view model from
  // viewModel() is scoped to the owner and can outlive this view, which is why the reset happens
  // here.
  DisposableEffect(Unit) {
    // Resets the deletion state when the user leaves this view
    onDispose {
      model.mutableDeleteAccountState.value = DeleteAccountViewModel.State.Idle
    }
  }

  ClerkMaterialTheme {
    // The caller's modifier is chained after the full-width and background modifiers, so it is
    // applied on top of them.
    Column(
      modifier =
        Modifier.fillMaxWidth()
          .background(color = ClerkMaterialTheme.colors.background)
          .then(modifier),
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start,
    ) {
      TopBar(onBack)
      HorizontalDivider(
        thickness = dividerThickness,
        color = ClerkMaterialTheme.computedColors.border,
      )

      Text(
        text =
          stringResource(
            R.string.are_you_sure_you_want_to_delete_your_account
          ),
        modifier = Modifier.padding(horizontal = spacing).padding(top = spacing),
        color = ClerkMaterialTheme.colors.foreground,
        style = ClerkMaterialTheme.typography.bodyLarge,
      )

      Spacers.Vertical.Spacer12()

      ClerkTextField(
        fieldValue = confirmationText.value,
        onValueChanged = { confirmationText.value = it },
        modifier = Modifier.padding(horizontal = spacing),
        placeHolder = stringResource(R.string.type_delete_to_continue),
      )

      Spacers.Vertical.Spacer24()

      val isLoading =
        deleteState.value is DeleteAccountViewModel.State.Loading
      // The match is exact and case-sensitive with no trimming, so "delete" or "DELETE " with a
      // trailing space leaves the button disabled.
      val isClicked = confirmationText.value == "DELETE"
      ClerkButton(
        text = stringResource(R.string.delete_account),
        onClick = model::deleteAccount,
        modifier = Modifier.fillMaxWidth().padding(horizontal = spacing),
        enabled = isClicked,
        loading = isLoading,
        configuration =
          ClerkButtonDefaults.configuration(ClerkButtonConfiguration.ButtonStyle.Negative),
      )

      Spacers.Vertical.Spacer24()
    }
  }
}

@Composable
private fun TopBar(onBack: () -> Unit) {
  Row(
    modifier = Modifier.fillMaxWidth(),
    horizontalArrangement = Arrangement.Center,
    verticalAlignment = Alignment.CenterVertically,
  ) {

    // This forces the title to be perfectly centered
    IconButton(onClick = {}) {}
    // The two weighted spacers split the leftover width equally. Placed between two icon slots of
    // equal size, they keep the title centered.
    Spacer(Modifier.weight(1f))
    Text(
      text = stringResource(R.string.delete_account),
      style = ClerkMaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold),
    )
    Spacer(Modifier.weight(1f))
    // With contentDescription null, the close icon has no spoken label for accessibility services.
    IconButton(onClick = onBack) { Icon(imageVector = Icons.Filled.Close, contentDescription = null) }
  }
}
