/*
 * Holds the email-address parts of the user profile: menu action ids, view models for removing an
 * address, making it primary and adding one, a row for one address, and the add-address screen.
 * Each view model exposes a MutableStateFlow that it sets to Loading before launching an action,
 * passing itself to that action. Screens read the flow and write Idle back when the user closes an
 * error. UserProfileAddEmailView watches its view model's state with a LaunchedEffect and hands
 * each new state to NotifyEmailAddedAction along with the verification callback.
 */
package com.dradalin.ui.userprofile.email

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.ViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dradalin.api.Clerk
import com.dradalin.api.emailaddress.EmailAddress
import com.dradalin.ui.R
import com.dradalin.ui.core.badge.Badge
import com.dradalin.ui.core.badge.ClerkBadgeType
import com.dradalin.ui.core.button.standard.ClerkButton
import com.dradalin.ui.core.dimens.horizontalPadding
import com.dradalin.ui.core.dimens.spacingSmall
import com.dradalin.ui.core.dimens.verticalPadding
import com.dradalin.ui.core.input.ClerkTextField
import com.dradalin.ui.core.menu.DropDownItem
import com.dradalin.ui.core.menu.ItemMoreMenu
import com.dradalin.ui.core.scaffold.ClerkThemedProfileScaffold
import com.dradalin.ui.theme.ClerkMaterialTheme
import com.dradalin.ui.userprofile.verify.Mode
import kotlinx.collections.immutable.persistentListOf
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/** The actions of an email row's menu. */
internal object EmailAction {
  /**
   * Plain string ids, compared by value when a menu item is chosen; the phone rows on the profile
   * root reuse VERIFY and REMOVE.
   */
  const val VERIFY = "verify"
  const val SET_PRIMARY = "set_primary"
  const val REMOVE = "remove"
}

class EmailViewModel : ViewModel() {
  /**
   * Each action has its own Success type nested under it; the profile root reads only Failure, for
   * its error banner.
   */
  sealed interface State {
    data object Idle : State

    data object Loading : State

    data class Failure(val message: String) : State

    sealed interface Remove : State {
      data object Success : Remove
    }

    sealed interface SetAsPrimary : State {
      data object Success : SetAsPrimary
    }
  }

  /**
   * Public and mutable, so the profile root can write Idle here when its error banner is closed.
   */
  val state = MutableStateFlow<State>(State.Idle)

  fun remove(address: EmailAddress) {
    // Loading is set before the launch, so it shows from the tap onward; this class sets no later
    // state itself.
    state.value = State.Loading
    viewModelScope.launch { DeleteEmailAddressAction(address, this@EmailViewModel) }
  }

  fun setAsPrimary(address: EmailAddress) {
    // With no user it returns before touching the state, so nothing shows Loading.
    val user = Clerk.user ?: return
    state.value = State.Loading
    viewModelScope.launch { SetPrimaryEmailAction(user, address, this@EmailViewModel) }
  }
}

class AddEmailViewModel : ViewModel() {
  sealed interface State {
    data object Idle : State

    data object Loading : State

    data class Success(val address: EmailAddress) : State

    data class Error(val message: String) : State
  }

  val state = MutableStateFlow<State>(State.Idle)

  fun add(email: String) {
    val user = Clerk.user ?: return
    state.value = State.Loading
    // The address is trimmed before it is sent, so " x " goes out as "x"; with no user nothing
    // happens.
    viewModelScope.launch { CreateEmailAddressAction(user, email.trim(), this@AddEmailViewModel) }
  }
}

/** An address with its Primary/Unverified badge and a menu of what may be done with it. */
@Composable
fun UserProfileEmailRow(emailAddress: EmailAddress, onEmailActionClick: (String) -> Unit, onEmailSelected: (email: EmailAddress) -> Unit) {
  val user by Clerk.userFlow.collectAsStateWithLifecycle()
  // Recomputed from the current user, so the badge and menu follow changes to the primary address.
  val primary = user?.primaryEmailAddressId == emailAddress.id
  Row(Modifier.fillMaxWidth().padding(horizontal = horizontalPadding, vertical = spacingSmall), verticalAlignment = Alignment.CenterVertically) {
    Text(emailAddress.emailAddress, Modifier.weight(1f), color = ClerkMaterialTheme.colors.foreground)
    if (primary) Badge(stringResource(R.string.primary))
    if (!emailAddress.verified) Badge(stringResource(R.string.unverified), type = ClerkBadgeType.Warning)
    // The primary address gets no menu, so it cannot be verified, made primary again or removed
    // from this row.
    if (!primary) {
      // An unverified address offers Verify and Remove, and a verified one offers Set as primary
      // and Remove; Remove is hidden whenever Clerk.isEmailImmutable() is true, and a choice
      // reports the address before the action.
      ItemMoreMenu(
        items =
          persistentListOf(
            DropDownItem(EmailAction.VERIFY, stringResource(R.string.verify), isHidden = emailAddress.verified),
            DropDownItem(EmailAction.SET_PRIMARY, stringResource(R.string.set_as_primary), isHidden = !emailAddress.verified),
            DropDownItem(EmailAction.REMOVE, stringResource(R.string.remove_email), danger = true, isHidden = Clerk.isEmailImmutable()),
          ),
        onItemSelected = { action ->
          onEmailSelected(emailAddress)
          onEmailActionClick(action)
        },
      )
    }
  }
}

/** Adds an address, then hands it to [onModeChange] for verification. */
@Composable
fun UserProfileAddEmailView(onModeChange: (Mode) -> Unit, onBack: () -> Unit, modifier: Modifier = Modifier) {
  val viewModel: AddEmailViewModel = viewModel()
  val state = viewModel.state.collectAsStateWithLifecycle()
  var email by remember { mutableStateOf("") }
  // Keyed on the state value, so each change cancels the previous run and starts a new one with
  // the latest state.
  LaunchedEffect(state.value) { NotifyEmailAddedAction(onModeChange, viewModel, state) }
  ClerkThemedProfileScaffold(
    title = stringResource(R.string.add_email_address),
    modifier = modifier,
    onBack = onBack,
    errorMessage = (state.value as? AddEmailViewModel.State.Error)?.message,
    onErrorClose = { viewModel.state.value = AddEmailViewModel.State.Idle },
  ) {
    ClerkTextField(fieldValue = email, onValueChanged = { email = it }, modifier = Modifier.fillMaxWidth(), fieldLabel = stringResource(R.string.email_address))
    // Disabled while the field is blank or only spaces, in line with add trimming the input, and
    // showing progress while Loading.
    ClerkButton(
      text = stringResource(R.string.add),
      onClick = { viewModel.add(email) },
      modifier = Modifier.fillMaxWidth().padding(vertical = verticalPadding),
      enabled = email.isNotBlank(),
      loading = state.value == AddEmailViewModel.State.Loading,
    )
  }
}
