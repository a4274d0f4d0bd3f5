/*
 * Creates an organization through a form that collects a logo, a name and a slug.
 * OrganizationCreateFlowViewModel.create runs the creation work in viewModelScope.
 * setActiveOrganization asks Clerk.auth to make a given organization active and records either the
 * failure or the organization with its session. The view reacts to createdOrganization with
 * PostCreateNavigation and to errorMessage with ShowErrorSnackbar. Once the local created value is
 * set, the form gives way to the invite step with a Skip button.
 */
package com.dradalin.ui.organizationprofile.create

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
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
import com.dradalin.ui.core.avatar.AvatarSize
import com.dradalin.ui.core.avatar.AvatarType
import com.dradalin.ui.core.avatar.AvatarView
import com.dradalin.ui.core.button.standard.ClerkButton
import com.dradalin.ui.core.dimens.verticalPadding
import com.dradalin.ui.core.scaffold.ClerkThemedProfileScaffold
import com.dradalin.ui.organizationprofile.form.OrganizationNameSlugFields
import com.dradalin.ui.organizationprofile.form.rememberLogoPicker
import com.dradalin.ui.organizationprofile.invite.OrganizationInviteMembersView
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import organizationcreate.CreateOrganizationWork
import organizationcreate.PostCreateNavigation
import organizationcreate.SetFailureMessageState
import organizationcreate.ShowErrorSnackbar
import organizationcreate.UpdateCreatedOrganizationState
import orgprofile.logo.DefaultLogoLoader

data class OrganizationCreateFlowState(
  val loading: Boolean = false,
  /** The message of the last failure, until shown. */
  val errorMessage: String? = null,
  /** The organization just created and activated, until the flow moves on. */
  val createdOrganization: Organization? = null,
  val session: Session? = null,
)

/**
 * The state is a public MutableStateFlow, so any holder of the view model, such as the work
 * objects it passes itself to, can write it.
 */
class OrganizationCreateFlowViewModel : ViewModel() {
  /** The flow's state. */
  val state = MutableStateFlow(OrganizationCreateFlowState())

  /** Creates the organization, uploads the logo and makes it the active session's organization. */
  fun create(name: String, slug: String, logoFile: File?) {
    // Loading is set and the old error cleared before the work starts.
    state.value = state.value.copy(loading = true, errorMessage = null)
    // The session id is read when create is called and may be null.
    viewModelScope.launch { CreateOrganizationWork(name, slug, this@OrganizationCreateFlowViewModel, logoFile, Clerk.sessionFlow.value?.id).perform() }
  }

  /** The organization with [logoFile] as its logo; unchanged without a file or when the upload fails. */
  suspend fun uploadLogoIfNeeded(organization: Organization, logoFile: File?): Organization =
    logoFile?.let { (organization.setLogo(it) as? ClerkResult.Success)?.value } ?: organization

  /**
   * A null session id skips the setActive call but still records the organization, with a null
   * session.
   */
  suspend fun setActiveOrganization(sessionId: String?, organization: Organization) {
    when (val result = sessionId?.let { Clerk.auth.setActive(it, organization.id) }) {
      is ClerkResult.Failure -> SetFailureMessageState(this, result).perform()
      is ClerkResult.Success -> UpdateCreatedOrganizationState(this, organization, result.value).perform()
      null -> UpdateCreatedOrganizationState(this, organization, null).perform()
    }
  }

  /**
   * Resets createdOrganization to null; the view's effect keyed on it then runs again with null.
   */
  fun clearCompletedCreate() {
    state.value = state.value.copy(createdOrganization = null)
  }

  fun clearError() {
    state.value = state.value.copy(errorMessage = null)
  }
}

/** The invite step follows a create when asked for and the creator may invite. */
fun shouldShowPostCreateInviteStep(organization: Organization, showInviteStep: Boolean): Boolean =
  showInviteStep && Clerk.user?.organizationMemberships.orEmpty().any { it.organization.id == organization.id && it.canManageMemberships }

/**
 * Creates an organization (name, slug, logo), makes it active, then offers to invite members.
 * [onOrganizationCreated] replaces the invite step when given; [onDone] ends the flow. The name
 * starts as [initialName].
 */
@Composable
fun OrganizationCreateFlowView(
  onDone: () -> Unit,
  modifier: Modifier = Modifier,
  showInviteStep: Boolean = true,
  onOrganizationCreated: ((Organization) -> Unit)? = null,
  initialName: String = "",
) {
  val viewModel: OrganizationCreateFlowViewModel = viewModel()
  val flowState = viewModel.state.collectAsStateWithLifecycle()
  // A non-null value switches the screen from the form to the invite step. In this file, only
  // PostCreateNavigation receives it.
  val created = remember { mutableStateOf<Organization?>(null) }
  val snackbar = remember { SnackbarHostState() }
  // Keyed on createdOrganization, so it runs on every change of it, including the reset to null.
  LaunchedEffect(flowState.value.createdOrganization) { PostCreateNavigation(viewModel, showInviteStep, onOrganizationCreated, onDone, flowState, created).perform() }
  // Runs again whenever the error message changes.
  LaunchedEffect(flowState.value.errorMessage) { ShowErrorSnackbar(flowState, snackbar, viewModel).perform() }
  val organization = created.value
  Box(modifier.fillMaxSize()) {
    // Invite step with Skip overlaid at the bottom; both end the flow through onDone.
    if (organization != null) {
      OrganizationInviteMembersView(organization, onDone = onDone)
      TextButton(onClick = onDone, modifier = Modifier.align(Alignment.BottomCenter)) { Text(stringResource(R.string.skip)) }
    } else {
      // Remembered inside the form branch, so the chosen logo and the loading flag start over if
      // the form leaves composition and comes back.
      val logo = remember { mutableStateOf<File?>(null) }
      val loadingLogo = remember { mutableStateOf(false) }
      val context = LocalContext.current
      // Runs once each time the form enters composition. The loading flag it receives also keeps
      // the Create button in its loading state below.
      LaunchedEffect(Unit) { DefaultLogoLoader(true, Clerk.organizationDefaultLogoUrl, context, logo, loadingLogo, logo).load() }
      // A picked file replaces the logo; the avatar's edit and choose actions both open this
      // picker.
      val pick = rememberLogoPicker { logo.value = it }
      ClerkThemedProfileScaffold(title = stringResource(R.string.create_organization), onBack = onDone) {
        // The logo file is drawn through imageModel, and hasPhoto tracks whether one is set;
        // removing the photo sets the file to null.
        AvatarView(
          imageUrl = null,
          imageModel = logo.value,
          size = AvatarSize.X_LARGE,
          shape = CircleShape,
          type = AvatarType.ORGANIZATION,
          modifier = Modifier.padding(vertical = verticalPadding),
          showEditButton = true,
          hasPhoto = logo.value != null,
          onEdit = pick,
          onChoosePhoto = pick,
          onRemovePhoto = { logo.value = null },
        )
        val fields = OrganizationNameSlugFields(initialName)
        // Enabled as soon as the name is non-empty, whatever the slug. It shows loading during the
        // create and while the logo loads, and it sends the logo file as it is at the tap, null
        // included.
        ClerkButton(
          text = stringResource(R.string.create_organization),
          onClick = { viewModel.create(fields.name, fields.slug, logo.value) },
          modifier = Modifier.fillMaxWidth().padding(vertical = verticalPadding),
          enabled = fields.name.isNotEmpty(),
          loading = flowState.value.loading || loadingLogo.value,
        )
      }
    }
    // Placed outside the if/else, so errors show on both the form and the invite step.
    SnackbarHost(snackbar, Modifier.align(Alignment.BottomCenter))
  }
}
