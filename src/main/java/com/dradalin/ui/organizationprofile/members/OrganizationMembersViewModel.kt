/*
 * Holds the members screen's state in one MutableStateFlow and fills it with pages of memberships,
 * invitations and membership requests. load stores the organization and works out the tabs before
 * starting the initial coroutine. The fetch methods read that stored organization and change
 * nothing until it is set. Each list is paged by offset: a first load replaces it, later loads
 * append from its current size, and the response's total decides whether more remain. Fetch
 * failures land in errorMessage through mutationFailed, and search, retry and the mutations run as
 * coroutines in viewModelScope.
 */
package com.dradalin.ui.organizationprofile.members

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.velnonor.DelayedLoadMembersAction
import app.velnonor.InitialLoadCoroutine
import app.velnonor.LoadInvitationsCoroutine
import app.velnonor.LoadMembersCoroutine
import app.velnonor.LoadRequestsCoroutine
import app.velnonor.LoadRolesContinuation
import app.velnonor.ReloadMembersAction
import app.velnonor.RemoveMemberAction
import app.velnonor.RespondToRequestAction
import app.velnonor.RevokeInvitationAction
import app.velnonor.UpdateMembershipAction
import com.dradalin.api.network.ClerkPaginatedResponse
import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.network.serialization.errorMessage
import com.dradalin.api.organizations.Organization
import com.dradalin.api.organizations.OrganizationInvitation
import com.dradalin.api.organizations.OrganizationMembership
import com.dradalin.api.organizations.OrganizationMembershipRequest
import com.dradalin.api.organizations.Role
import com.dradalin.api.organizations.getInvitations
import com.dradalin.api.organizations.getMembershipRequests
import com.dradalin.api.organizations.getMemberships
import com.dradalin.api.organizations.getRoles
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/** The tabs of the members screen. */
enum class OrganizationMembersTab {
  Members,
  Invitations,
  Requests,
}

/** What the members screen shows. */
data class OrganizationMembersState(
  /** The members loaded so far. */
  val members: List<OrganizationMembership> = emptyList(),
  /** How many members match the query in all. */
  val memberCount: Int = 0,
  /** The pending invitations loaded so far. */
  val invitations: List<OrganizationInvitation> = emptyList(),
  /** How many invitations are pending in all. */
  val invitationCount: Int = 0,
  /** The pending membership requests loaded so far. */
  val requests: List<OrganizationMembershipRequest> = emptyList(),
  /** How many requests are pending in all. */
  val requestCount: Int = 0,
  /** The message of the last failure, until cleared. */
  val errorMessage: String? = null,
  val isLoading: Boolean = true,
  val query: String = "",
  val tabs: List<OrganizationMembersTab> = listOf(OrganizationMembersTab.Members),
  val selectedTab: OrganizationMembersTab = OrganizationMembersTab.Members,
  val roles: List<Role> = emptyList(),
)

class OrganizationMembersViewModel : ViewModel() {
  /** The screen's state. */
  val state = MutableStateFlow(OrganizationMembersState())

  /**
   * Set by load. While it is null, fetches, removal and role changes do nothing.
   */
  private var organization: Organization? = null
  /**
   * The pending search reload, kept so that a newer query or a submit can cancel it.
   */
  private var searchJob: Job? = null

  /** Loads the roles (for a manager) and the first page of each tab the membership may see. */
  fun load(organization: Organization, membership: OrganizationMembership, domainsEnabled: Boolean, tab: OrganizationMembersTab) {
    this.organization = organization
    // Invitations need manage permission, and requests also need domains enabled. Example: a
    // manager without domains gets Members and Invitations.
    val tabs = buildList {
      add(OrganizationMembersTab.Members)
      if (membership.canManageMemberships) {
        add(OrganizationMembersTab.Invitations)
        if (domainsEnabled) add(OrganizationMembersTab.Requests)
      }
    }
    // A requested tab this membership can't see falls back to Members, for example Requests asked
    // for while domains are off.
    state.value = state.value.copy(isLoading = true, tabs = tabs, selectedTab = tab.takeIf { it in tabs } ?: OrganizationMembersTab.Members)
    viewModelScope.launch(block = InitialLoadCoroutine(membership, this, tabs))
  }

  suspend fun loadRoles() {
    // With no organization the call yields null, which page ignores.
    page(organization?.getRoles()) { state.value = state.value.copy(roles = it.data) }
  }

  /** Loads the first page of members when [first], else the next one. */
  suspend fun loadMembers(first: Boolean) {
    val current = state.value
    // The query and offset are read before the request suspends. The offset is the count already
    // loaded, so with 10 members loaded the next page is requested at offset 10 with limit 10.
    page(organization?.getMemberships(current.query, if (first) 0 else current.members.size, PAGE_SIZE)) {
      // memberCount takes the server's total for the query, which is what the screen's Load more
      // compares the list size against.
      state.value = state.value.copy(members = if (first) it.data else state.value.members + it.data, memberCount = it.totalCount)
    }
  }

  suspend fun loadInvitations(first: Boolean) {
    page(organization?.getInvitations(if (first) 0 else state.value.invitations.size, PAGE_SIZE)) {
      state.value = state.value.copy(invitations = if (first) it.data else state.value.invitations + it.data, invitationCount = it.totalCount)
    }
  }

  suspend fun loadRequests(first: Boolean) {
    page(organization?.getMembershipRequests(if (first) 0 else state.value.requests.size, PAGE_SIZE)) {
      state.value = state.value.copy(requests = if (first) it.data else state.value.requests + it.data, requestCount = it.totalCount)
    }
  }

  /**
   * Success hands the page to apply, Failure records its message, and a null result (no
   * organization yet) changes nothing. No case throws, so the callers carry on after a failure.
   */
  private inline fun <T> page(result: ClerkResult<ClerkPaginatedResponse<T>>?, apply: (ClerkPaginatedResponse<T>) -> Unit) {
    when (result) {
      is ClerkResult.Success -> apply(result.value)
      is ClerkResult.Failure -> mutationFailed(result.errorMessage)
      null -> Unit
    }
  }

  fun loadMoreMembers() {
    viewModelScope.launch(block = LoadMembersCoroutine(this))
  }

  fun loadMoreInvitations() {
    viewModelScope.launch(block = LoadInvitationsCoroutine(this))
  }

  fun loadMoreRequests() {
    viewModelScope.launch(block = LoadRequestsCoroutine(this))
  }

  /** Sets the search query; the members reload shortly after the last change. */
  fun setMemberQuery(query: String) {
    state.value = state.value.copy(query = query)
    // Cancelling leaves at most one search job live, and an earlier keystroke's job stops at its
    // next suspension point.
    searchJob?.cancel()
    searchJob = viewModelScope.launch { DelayedLoadMembersAction(this@OrganizationMembersViewModel)() }
  }

  fun submitMemberSearch() {
    searchJob?.cancel()
    // Cancels any pending delayed reload so it doesn't run as well as this immediate one.
    searchJob = viewModelScope.launch { ReloadMembersAction(this@OrganizationMembersViewModel)() }
  }

  /** Loads the roles and every tab again, after a failure. */
  fun retry() {
    // Clearing the error first hides Retry while the reload runs.
    state.value = state.value.copy(errorMessage = null, isLoading = true)
    viewModelScope.launch {
      LoadRolesContinuation(this@OrganizationMembersViewModel)()
      loadMembers(true)
      // Invitations and requests are reloaded only for the tabs that load gave this membership;
      // members are always reloaded.
      if (OrganizationMembersTab.Invitations in state.value.tabs) loadInvitations(true)
      if (OrganizationMembersTab.Requests in state.value.tabs) loadRequests(true)
      // Reached even when some reloads failed, because page records failures instead of throwing.
      state.value = state.value.copy(isLoading = false)
    }
  }

  fun removeMember(membership: OrganizationMembership) {
    val organization = organization ?: return
    // A membership without public user data has no user id, so the removal is dropped.
    val userId = membership.publicUserData?.userId ?: return
    viewModelScope.launch { RemoveMemberAction(organization, userId, this@OrganizationMembersViewModel, membership)() }
  }

  fun updateMemberRole(membership: OrganizationMembership, role: String) {
    val organization = organization ?: return
    viewModelScope.launch { UpdateMembershipAction(membership, organization.id, role, this@OrganizationMembersViewModel)() }
  }

  fun revokeInvitation(invitation: OrganizationInvitation) {
    viewModelScope.launch { RevokeInvitationAction(invitation, this@OrganizationMembersViewModel)() }
  }

  /** Accepts the request when [accept], else rejects it. */
  fun respondToRequest(request: OrganizationMembershipRequest, accept: Boolean) {
    viewModelScope.launch { RespondToRequestAction(accept, request, this@OrganizationMembersViewModel)() }
  }

  /**
   * Also used for load failures. Only the latest message is kept.
   */
  fun mutationFailed(message: String) {
    state.value = state.value.copy(errorMessage = message)
  }

  fun clearError() {
    state.value = state.value.copy(errorMessage = null)
  }

  fun selectTab(tab: OrganizationMembersTab) {
    // Only switches the shown tab; nothing is loaded here.
    state.value = state.value.copy(selectedTab = tab)
  }

  companion object {
    /** Members, invitations or requests fetched at a time. */
    const val PAGE_SIZE = 10
  }
}
