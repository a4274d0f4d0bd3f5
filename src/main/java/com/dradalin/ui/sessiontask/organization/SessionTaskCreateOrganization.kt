/*
 * Drives the session task that asks the user to create an organization. The view reads a name and
 * slug, and its button calls create with the current session's id. create marks loading and
 * launches the creation coroutine with this view model, whose uploadLogo, setActiveOrganization
 * and state flow it can use. When the state's session has a last active organization id, the view
 * calls onResolved. An error in state is shown in a snackbar and then cleared through clearError.
 */
package com.dradalin.ui.sessiontask.organization

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.ViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dradalin.api.Clerk
import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.organizations.Organization
import com.dradalin.api.organizations.setLogo
import com.dradalin.api.session.Session
import com.dradalin.ui.R
import com.dradalin.ui.core.button.standard.ClerkButton
import com.dradalin.ui.core.dimens.verticalPadding
import com.dradalin.ui.core.scaffold.ClerkThemedAuthScaffold
import com.dradalin.ui.organizationprofile.form.OrganizationNameSlugFields
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import sessiontask.organization.coroutines.CreateOrganizationCoroutine
import sessiontask.organization.coroutines.SetSessionStateAction
import sessiontask.organization.coroutines.ShowErrorStateAction
import sessiontask.organization.coroutines.ShowSnackbarCoroutine

/**
 * The view resolves the task only when session carries a last active organization id, and shows
 * error through a snackbar.
 */
data class SessionTaskCreateOrganizationState(val isLoading: Boolean = false, val session: Session? = null, val error: String? = null)

class SessionTaskCreateOrganizationViewModel : ViewModel() {
  /** The screen's state. */
  val state = MutableStateFlow(SessionTaskCreateOrganizationState())

  fun create(name: String, slug: String, sessionId: String, logoFile: File? = null) {
    // Clears any earlier error while setting loading, so an old message does not stay beside the
    // new attempt.
    state.value = state.value.copy(isLoading = true, error = null)
    viewModelScope.launch { CreateOrganizationCoroutine(name, slug, this@SessionTaskCreateOrganizationViewModel, logoFile, sessionId) }
  }

  /** Uploads [logoFile] as the organization's logo, when there is one. */
  suspend fun uploadLogo(organization: Organization, logoFile: File?) {
    // With no file, nothing is uploaded and no request is made.
    logoFile?.let { organization.setLogo(it) }
  }

  suspend fun setActiveOrganization(sessionId: String, organizationId: String) {
    // Makes the organization active for the given session. A success passes the returned value to
    // the session-state action, and a failure passes the result to the error action.
    when (val result = Clerk.auth.setActive(sessionId, organizationId)) {
      is ClerkResult.Success -> SetSessionStateAction(this, result.value)
      is ClerkResult.Failure -> ShowErrorStateAction(this, result)
    }
  }

  fun clearError() {
    // Only the error is dropped; loading and session stay as they are.
    state.value = state.value.copy(error = null)
  }
}

/** The session task of creating a first organization; [onResolved] once the session has one active. */
@Composable
fun SessionTaskCreateOrganizationView(onResolved: () -> Unit, modifier: Modifier = Modifier) {
  val viewModel: SessionTaskCreateOrganizationViewModel = viewModel()
  val state by viewModel.state.collectAsStateWithLifecycle()
  val session by Clerk.sessionFlow.collectAsStateWithLifecycle()
  val snackbar = remember { SnackbarHostState() }
  // Keyed on the session value, so onResolved runs each time a session with a last active
  // organization id arrives, not on loading or error changes.
  LaunchedEffect(state.session) { if (state.session?.lastActiveOrganizationId != null) onResolved() }
  // Runs again whenever the error changes, including when clearError sets it back to null.
  LaunchedEffect(state.error) { ShowSnackbarCoroutine(state.error, snackbar, viewModel::clearError) }
  Box(modifier) {
    ClerkThemedAuthScaffold(title = stringResource(R.string.create_organization), hasBackButton = false) {
      val fields = OrganizationNameSlugFields()
      // Does nothing without a session. The logo is left at its default of null, so this screen
      // uploads none. An empty name or a missing session disables the button; the slug is not
      // checked here.
      ClerkButton(
        text = stringResource(R.string.create_organization),
        onClick = { session?.let { viewModel.create(fields.name, fields.slug, it.id) } },
        modifier = Modifier.fillMaxWidth().padding(vertical = verticalPadding),
        enabled = fields.name.isNotEmpty() && session != null,
        loading = state.isLoading,
      )
    }
    SnackbarHost(snackbar, Modifier.align(Alignment.BottomCenter))
  }
}
