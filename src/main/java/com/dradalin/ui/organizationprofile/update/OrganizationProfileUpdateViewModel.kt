/*
 * Holds the state of an organization profile edit and runs the save. save sets Loading and
 * launches the update in the view model's scope, handing it this view model. applyLogoChange
 * chooses between uploading, removing or keeping the logo. clearError returns an Error to Idle.
 */
package com.dradalin.ui.organizationprofile.update

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.organizations.Organization
import com.dradalin.api.organizations.deleteLogo
import com.dradalin.api.organizations.setLogo
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class OrganizationProfileUpdateViewModel : ViewModel() {
  sealed interface State {
    data object Idle : State

    data object Loading : State

    data class Success(val organization: Organization) : State

    data class Error(val message: String) : State
  }

  /**
   * Public and mutable, so callers outside the class can also write the state that state exposes
   * read-only.
   */
  val mutableState = MutableStateFlow<State>(State.Idle)
  val state: StateFlow<State> = mutableState.asStateFlow()

  /** Saves the name and slug, then the logo when it changed. */
  fun save(organization: Organization, name: String, slug: String, logoFile: File?, logoChanged: Boolean) {
    mutableState.value = State.Loading
    viewModelScope.launch { organization.UpdateOrganization(name, slug, this@OrganizationProfileUpdateViewModel, logoFile, logoChanged) }
  }

  /** Uploads [logoFile] when the logo changed to it, removes the logo when it was cleared. */
  suspend fun applyLogoChange(organization: Organization, logoFile: File?, logoChanged: Boolean): ClerkResult<Organization> =
    when {
      // An unchanged logo makes no request and returns the given organization as a success.
      !logoChanged -> ClerkResult.Success(organization)
      logoFile != null -> organization.setLogo(logoFile)
      else -> organization.deleteLogo()
    }

  fun clearError() {
    // Only an Error is reset, so a call during Loading or after Success leaves that state as it
    // is.
    if (mutableState.value is State.Error) mutableState.value = State.Idle
  }
}
