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
  /** g: the pending invitations loaded so far (an accepted one stays, with its new status). */
  val g: List<UserOrganizationInvitation> = emptyList(),
  /** h: how many invitations are pending in all. */
  val h: Int = 0,
  /** i: the suggestions loaded so far. */
  val i: List<OrganizationSuggestion> = emptyList(),
  /** j: how many suggestions there are in all. */
  val j: Int = 0,
  /** k: the ids of the organizations whose invitation was accepted here. */
  val k: Set<String> = emptySet(),
  /** m: loading more invitations. */
  val m: Boolean = false,
  /** n: loading more suggestions. */
  val n: Boolean = false,
  /** o: the id of the item whose action is in flight; null when none is. */
  val o: String? = null,
  /** q: the message of the last failure, until shown. */
  val q: String? = null,
  /** r: the session just activated with another organization. */
  val r: Session? = null,
  val isLoading: Boolean = true,
  /** The initial load failed: the list offers Retry. */
  val loadFailed: Boolean = false,
  val defaults: OrganizationCreationDefaults? = null,
)

class OrganizationAccountListViewModel : ViewModel() {
  /** c: the list's state. */
  val c = MutableStateFlow(OrganizationAccountListState())

  /** a: the suggestion statuses the list shows. */
  val a = listOf("pending", "accepted")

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
    c.value = c.value.copy(isLoading = true, loadFailed = false)
    viewModelScope.launch {
      c.value =
        when (val result = InitialLoadCoroutine(this@OrganizationAccountListViewModel, user)) {
          is InitialLoadResult.Success ->
            c.value.copy(
              isLoading = false,
              memberships = result.active.data,
              membershipCount = result.active.totalCount,
              g = result.pending.data,
              h = result.pending.totalCount,
              i = result.suggestions.data,
              j = result.suggestions.totalCount,
              defaults = result.defaults,
            )
          is InitialLoadResult.Failure -> c.value.copy(isLoading = false, loadFailed = true, q = result.message)
        }
    }
  }

  fun loadMoreMemberships() {
    val user = Clerk.user ?: return
    c.value = c.value.copy(loadingMoreMemberships = true)
    viewModelScope.launch {
      val state = c.value
      c.value =
        when (val result = user.getOrganizationMemberships(state.memberships.size, f)) {
          is ClerkResult.Success ->
            state.copy(memberships = state.memberships + result.value.data, membershipCount = result.value.totalCount, loadingMoreMemberships = false)
          is ClerkResult.Failure -> state.copy(loadingMoreMemberships = false, q = a(result))
        }
    }
  }

  fun loadMoreInvitations() {
    val user = Clerk.user ?: return
    c.value = c.value.copy(m = true)
    viewModelScope.launch {
      when (val result = user.getOrganizationInvitations(c.value.g.size, f)) {
        is ClerkResult.Success -> AppendPageCoroutine(this@OrganizationAccountListViewModel, result.value)
        is ClerkResult.Failure -> ErrorStateCoroutine(this@OrganizationAccountListViewModel, result)
      }
    }
  }

  fun loadMoreSuggestions() {
    val user = Clerk.user ?: return
    c.value = c.value.copy(n = true)
    viewModelScope.launch { FetchOrganizationSuggestions(user, this@OrganizationAccountListViewModel, c.value).invoke() }
  }

  /** Joins the invitation's organization; it then shows among the memberships. */
  fun acceptInvitation(invitation: UserOrganizationInvitation) {
    c.value = c.value.copy(o = invitation.id)
    viewModelScope.launch {
      when (val result = invitation.accept()) {
        is ClerkResult.Success -> {
          ReplaceInvitation(this@OrganizationAccountListViewModel, result.value, invitation).invoke()
          Clerk.user?.getOrganizationMemberships(0, f)?.let { page ->
            if (page is ClerkResult.Success) c.value = c.value.copy(memberships = page.value.data, membershipCount = page.value.totalCount)
          }
        }
        is ClerkResult.Failure -> ShowInvitationError(this@OrganizationAccountListViewModel, result).invoke()
      }
    }
  }

  /** Asks to join the suggested organization; the suggestion then shows as requested. */
  fun acceptSuggestion(suggestion: OrganizationSuggestion) {
    c.value = c.value.copy(o = suggestion.id)
    viewModelScope.launch {
      when (val result = suggestion.accept()) {
        is ClerkResult.Success ->
          c.value = c.value.copy(o = null, i = c.value.i.map { if (it.id == suggestion.id) result.value else it })
        is ClerkResult.Failure -> ShowInvitationError(this@OrganizationAccountListViewModel, result).invoke()
      }
    }
  }

  /** Makes [organizationId] the current session's active organization. */
  fun selectOrganization(organizationId: String, onActivated: (Session) -> Unit) {
    val session = Clerk.sessionFlow.value ?: return
    c.value = c.value.copy(o = organizationId)
    viewModelScope.launch { ActivateSession(session, organizationId, this@OrganizationAccountListViewModel, onActivated).invoke() }
  }

  /** The message to show for a failure. */
  fun a(failure: ClerkResult.Failure): String = failure.errorMessage

  fun clearError() {
    c.value = c.value.copy(q = null)
  }

  companion object {
    /** f: items fetched at a time. */
    const val f = 10

    /** The creation defaults, or null when they couldn't be had. */
    fun a(defaults: ClerkResult<OrganizationCreationDefaults>): OrganizationCreationDefaults? =
      (defaults as? ClerkResult.Success)?.value
  }
}
