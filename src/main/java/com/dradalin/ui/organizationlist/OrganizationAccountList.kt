package com.dradalin.ui.organizationlist

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.organizationlist.ActivateSession
import app.organizationlist.AppendPageCoroutine
import app.organizationlist.ErrorStateCoroutine
import app.organizationlist.FetchOrganizationSuggestions
import app.organizationlist.InitialLoadCoroutine
import app.organizationlist.ReplaceInvitation
import app.organizationlist.ShowInvitationError
import com.dradalin.api.Clerk
import com.dradalin.api.network.ClerkPaginatedResponse
import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.network.serialization.errorMessage
import com.dradalin.api.organizations.OrganizationMembership
import com.dradalin.api.organizations.OrganizationSuggestion
import com.dradalin.api.organizations.UserOrganizationInvitation
import com.dradalin.api.organizations.accept
import com.dradalin.api.session.Session
import com.dradalin.api.user.OrganizationCreationDefaults
import com.dradalin.api.user.getOrganizationInvitations
import com.dradalin.api.user.getOrganizationMemberships
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

data class OrganizationAccountListState(
  /** The user's memberships loaded so far. */
  val memberships: List<OrganizationMembership> = emptyList(),
  /** How many memberships the user has in all. */
  val membershipCount: Int = 0,
  val loadingMoreMemberships: Boolean = false,
  /** The pending invitations loaded so far (an accepted one stays, with its new status). */
  val invitations: List<UserOrganizationInvitation> = emptyList(),
  /** How many invitations are pending in all. */
  val invitationCount: Int = 0,
  /** The suggestions loaded so far. */
  val suggestions: List<OrganizationSuggestion> = emptyList(),
  /** How many suggestions there are in all. */
  val suggestionCount: Int = 0,
  /** The ids of the organizations whose invitation was accepted here. */
  val acceptedOrganizationIds: Set<String> = emptySet(),
  /** Loading more invitations. */
  val loadingMoreInvitations: Boolean = false,
  /** Loading more suggestions. */
  val loadingMoreSuggestions: Boolean = false,
  /** The id of the item whose action is in flight; null when none is. */
  val pendingActionId: String? = null,
  /** The message of the last failure, until shown. */
  val errorMessage: String? = null,
  /** The session just activated with another organization. */
  val activatedSession: Session? = null,
  val isLoading: Boolean = true,
  /** The initial load failed: the list offers Retry. */
  val loadFailed: Boolean = false,
  val defaults: OrganizationCreationDefaults? = null,
)

class OrganizationAccountListViewModel : ViewModel() {
  /** The list's state. */
  val state = MutableStateFlow(OrganizationAccountListState())

  /** The suggestion statuses the list shows. */
  val suggestionStatuses = listOf("pending", "accepted")

  /** The result of the first load of all lists. */
  sealed interface InitialLoadResult {
    data class Success(
      val active: ClerkPaginatedResponse<OrganizationMembership>,
      val pending: ClerkPaginatedResponse<UserOrganizationInvitation>,
      val suggestions: ClerkPaginatedResponse<OrganizationSuggestion>,
      val defaults: OrganizationCreationDefaults?,
    ) : InitialLoadResult

    data class Failure(val message: String) : InitialLoadResult
  }

  /** Loads every list again from its first page. */
  fun retryLoad() {
    val user = Clerk.user ?: return
    state.value = state.value.copy(isLoading = true, loadFailed = false)
    viewModelScope.launch {
      state.value =
        when (val result = InitialLoadCoroutine(this@OrganizationAccountListViewModel, user)) {
          is InitialLoadResult.Success ->
            state.value.copy(
              isLoading = false,
              memberships = result.active.data,
              membershipCount = result.active.totalCount,
              invitations = result.pending.data,
              invitationCount = result.pending.totalCount,
              suggestions = result.suggestions.data,
              suggestionCount = result.suggestions.totalCount,
              defaults = result.defaults,
            )
          is InitialLoadResult.Failure -> state.value.copy(isLoading = false, loadFailed = true, errorMessage = result.message)
        }
    }
  }

  fun loadMoreMemberships() {
    val user = Clerk.user ?: return
    state.value = state.value.copy(loadingMoreMemberships = true)
    viewModelScope.launch {
      val current = state.value
      state.value =
        when (val result = user.getOrganizationMemberships(current.memberships.size, PAGE_SIZE)) {
          is ClerkResult.Success ->
            current.copy(memberships = current.memberships + result.value.data, membershipCount = result.value.totalCount, loadingMoreMemberships = false)
          is ClerkResult.Failure -> current.copy(loadingMoreMemberships = false, errorMessage = messageOf(result))
        }
    }
  }

  fun loadMoreInvitations() {
    val user = Clerk.user ?: return
    state.value = state.value.copy(loadingMoreInvitations = true)
    viewModelScope.launch {
      when (val result = user.getOrganizationInvitations(state.value.invitations.size, PAGE_SIZE)) {
        is ClerkResult.Success -> AppendPageCoroutine(this@OrganizationAccountListViewModel, result.value)
        is ClerkResult.Failure -> ErrorStateCoroutine(this@OrganizationAccountListViewModel, result)
      }
    }
  }

  fun loadMoreSuggestions() {
    val user = Clerk.user ?: return
    state.value = state.value.copy(loadingMoreSuggestions = true)
    viewModelScope.launch { FetchOrganizationSuggestions(user, this@OrganizationAccountListViewModel, state.value).invoke() }
  }

  /** Joins the invitation's organization; it then shows among the memberships. */
  fun acceptInvitation(invitation: UserOrganizationInvitation) {
    state.value = state.value.copy(pendingActionId = invitation.id)
    viewModelScope.launch {
      when (val result = invitation.accept()) {
        is ClerkResult.Success -> {
          ReplaceInvitation(this@OrganizationAccountListViewModel, result.value, invitation).invoke()
          Clerk.user?.getOrganizationMemberships(0, PAGE_SIZE)?.let { page ->
            if (page is ClerkResult.Success) state.value = state.value.copy(memberships = page.value.data, membershipCount = page.value.totalCount)
          }
        }
        is ClerkResult.Failure -> ShowInvitationError(this@OrganizationAccountListViewModel, result).invoke()
      }
    }
  }

  /** Asks to join the suggested organization; the suggestion then shows as requested. */
  fun acceptSuggestion(suggestion: OrganizationSuggestion) {
    state.value = state.value.copy(pendingActionId = suggestion.id)
    viewModelScope.launch {
      when (val result = suggestion.accept()) {
        is ClerkResult.Success ->
          state.value = state.value.copy(pendingActionId = null, suggestions = state.value.suggestions.map { if (it.id == suggestion.id) result.value else it })
        is ClerkResult.Failure -> ShowInvitationError(this@OrganizationAccountListViewModel, result).invoke()
      }
    }
  }

  /** Makes [organizationId] the current session's active organization. */
  fun selectOrganization(organizationId: String, onActivated: (Session) -> Unit) {
    val session = Clerk.sessionFlow.value ?: return
    state.value = state.value.copy(pendingActionId = organizationId)
    viewModelScope.launch { ActivateSession(session, organizationId, this@OrganizationAccountListViewModel, onActivated).invoke() }
  }

  /** The message to show for a failure. */
  fun messageOf(failure: ClerkResult.Failure): String = failure.errorMessage

  fun clearError() {
    state.value = state.value.copy(errorMessage = null)
  }

  companion object {
    /** Items fetched at a time. */
    const val PAGE_SIZE = 10

    /** The creation defaults, or null when they couldn't be had. */
    fun creationDefaultsOf(defaults: ClerkResult<OrganizationCreationDefaults>): OrganizationCreationDefaults? =
      (defaults as? ClerkResult.Success)?.value
  }
}
