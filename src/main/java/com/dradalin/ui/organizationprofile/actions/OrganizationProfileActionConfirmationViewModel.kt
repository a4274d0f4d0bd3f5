/*
 * Drives the screen that confirms leaving or deleting an organization. The typed text must equal
 * the organization's name before submitting. confirm runs the request in viewModelScope, and the
 * outcome lands in one state flow as loading, an error message or complete. consumeCompletion
 * clears complete again, and reset starts the form over.
 */
package com.dradalin.ui.organizationprofile.actions

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dradalin.api.Clerk
import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.network.serialization.errorMessage
import com.dradalin.api.organizations.Organization
import com.dradalin.api.organizations.OrganizationMembership
import com.dradalin.api.organizations.delete
import com.dradalin.api.user.leaveOrganization
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** What the confirmation screen confirms. */
enum class OrganizationProfileConfirmationAction {
  LeaveOrganization,
  DeleteOrganization,
}

data class OrganizationProfileActionConfirmationState(
  val confirmationText: String = "",
  val loading: Boolean = false,
  val errorMessage: String? = null,
  /** True once the action succeeded, until the screen consumes it. */
  val complete: Boolean = false,
) {
  /** The typed text must be the organization's name, exactly. */
  fun canSubmit(organizationName: String) = confirmationText == organizationName
}

/** The confirmation form's callbacks. */
class OrganizationProfileActionConfirmationActions(
  val onConfirmationTextChanged: (String) -> Unit,
  val onConfirm: () -> Unit,
  val onCancel: () -> Unit,
)

class OrganizationProfileActionConfirmationViewModel : ViewModel() {
  private val mutableState = MutableStateFlow(OrganizationProfileActionConfirmationState())
  val state = mutableState.asStateFlow()

  fun updateConfirmationText(text: String) {
    mutableState.value = mutableState.value.copy(confirmationText = text)
  }

  /** Leaves the organization (the membership's user) or deletes it. */
  fun confirm(action: OrganizationProfileConfirmationAction, organization: Organization, membership: OrganizationMembership?) {
    // Loading is set and the old error cleared before the request starts, so progress shows at
    // once.
    mutableState.value = mutableState.value.copy(loading = true, errorMessage = null)
    viewModelScope.launch {
      val result =
        when (action) {
          // Leaving runs only when the signed-in user is the membership's user. Otherwise, or with
          // no user or no membership, the result is null.
          OrganizationProfileConfirmationAction.LeaveOrganization ->
            Clerk.user?.takeIf { it.id == membership?.publicUserData?.userId }?.leaveOrganization(organization.id)
          OrganizationProfileConfirmationAction.DeleteOrganization -> organization.delete()
        }
      // The state is read again here, so text typed during the request is kept.
      mutableState.value =
        when (result) {
          is ClerkResult.Success -> mutableState.value.copy(loading = false, complete = true)
          is ClerkResult.Failure -> mutableState.value.copy(loading = false, errorMessage = result.errorMessage)
          // A null result only stops loading: there is no error and no completion, so the screen
          // stays as it was.
          null -> mutableState.value.copy(loading = false)
        }
    }
  }

  fun clearError() {
    mutableState.value = mutableState.value.copy(errorMessage = null)
  }

  /**
   * Restores every default, the typed text included.
   */
  fun reset() {
    mutableState.value = OrganizationProfileActionConfirmationState()
  }

  fun consumeCompletion() {
    mutableState.value = mutableState.value.copy(complete = false)
  }
}
