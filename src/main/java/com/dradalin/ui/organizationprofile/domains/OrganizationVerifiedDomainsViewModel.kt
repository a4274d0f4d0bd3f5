package com.dradalin.ui.organizationprofile.domains

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.network.serialization.errorMessage
import com.dradalin.api.organizations.Organization
import com.dradalin.api.organizations.OrganizationDomain
import com.dradalin.api.organizations.OrganizationMembership
import com.dradalin.api.organizations.getDomains
import jalronor.bindings.LoadDomainsAction
import jalronor.bindings.ReloadDomainsAction
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/** The step the verified-domains screen shows. */
sealed interface OrganizationVerifiedDomainsFlow {
  data object DomainsList : OrganizationVerifiedDomainsFlow

  data object AddDomain : OrganizationVerifiedDomainsFlow

  /** Asks for the address at [domain] to send a code to. */
  data class VerifyEmail(val domain: OrganizationDomain) : OrganizationVerifiedDomainsFlow

  /** Asks for the code sent to the address [code]. */
  data class VerifyCode(val domain: OrganizationDomain, val code: String) : OrganizationVerifiedDomainsFlow

  data class DeleteDomain(val domain: OrganizationDomain) : OrganizationVerifiedDomainsFlow

  data class EnrollmentMode(val domain: OrganizationDomain) : OrganizationVerifiedDomainsFlow
}

data class OrganizationVerifiedDomainsState(
  val error: String? = null,
  val currentFlow: OrganizationVerifiedDomainsFlow = OrganizationVerifiedDomainsFlow.DomainsList,
  val domainInput: String = "",
  /** The local part of the domain's known affiliation address, offered when none is typed. */
  val emailPrefill: String = "",
  val affiliationLocalPart: String = "",
  val domains: List<OrganizationDomain> = emptyList(),
  val domainCount: Int = 0,
  val codeInput: String = "",
  val enrollmentMode: OrganizationDomain.EnrollmentMode = OrganizationDomain.EnrollmentMode.MANUAL_INVITATION,
  /** The enrollment modes the instance allows. */
  val enrollmentModes: List<OrganizationDomain.EnrollmentMode> = emptyList(),
  val isLoading: Boolean = true,
)

class OrganizationVerifiedDomainsViewModel : ViewModel() {
  val state = MutableStateFlow(OrganizationVerifiedDomainsState())

  private var organization: Organization? = null

  /** Loads the first page of domains, when the instance has them on. */
  fun load(
    organization: Organization?,
    membership: OrganizationMembership?,
    domainsEnabled: Boolean,
    enrollmentModes: List<OrganizationDomain.EnrollmentMode>,
  ) {
    this.organization = organization.takeIf { domainsEnabled && membership != null }
    state.value = state.value.copy(enrollmentModes = enrollmentModes, isLoading = this.organization != null)
    if (this.organization != null) viewModelScope.launch { ReloadDomainsAction(this@OrganizationVerifiedDomainsViewModel) }
  }

  /** Loads the first page when [first], else the next one. */
  suspend fun loadDomains(first: Boolean) {
    val organization = organization ?: return
    when (val result = organization.getDomains(if (first) 0 else state.value.domains.size, PAGE_SIZE)) {
      is ClerkResult.Success ->
        state.value = state.value.copy(
          domains = if (first) result.value.data else state.value.domains + result.value.data,
          domainCount = result.value.totalCount,
        )
      is ClerkResult.Failure -> mutationFailed(result.errorMessage)
    }
  }

  fun loadMoreDomains() {
    viewModelScope.launch { LoadDomainsAction(this@OrganizationVerifiedDomainsViewModel) }
  }

  fun retry() {
    state.value = state.value.copy(error = null, isLoading = true)
    viewModelScope.launch { ReloadDomainsAction(this@OrganizationVerifiedDomainsViewModel) }
  }

  fun createDomain() {
    val organization = organization ?: return
    viewModelScope.launch { CreateDomainJob(organization, state.value.domainInput, this@OrganizationVerifiedDomainsViewModel).run() }
  }

  fun deleteDomain(domain: OrganizationDomain) {
    viewModelScope.launch { DeleteDomainJob(domain, this@OrganizationVerifiedDomainsViewModel).run() }
  }

  /** Sends a code to the typed local part (or the prefill) at the domain, then asks for it. */
  fun sendAffiliationEmail(domain: OrganizationDomain) {
    val localPart = state.value.affiliationLocalPart.ifBlank { state.value.emailPrefill }.trim()
    viewModelScope.launch { SendEmailCodeJob(domain, "$localPart@${domain.name}", this@OrganizationVerifiedDomainsViewModel, showCodeEntry = true).run() }
  }

  /** Sends a new code to the address [code] the last one went to. */
  fun resendVerificationCode(domain: OrganizationDomain, code: String) {
    viewModelScope.launch { SendEmailCodeJob(domain, code, this@OrganizationVerifiedDomainsViewModel, showCodeEntry = false).run() }
  }

  fun verifyCode(domain: OrganizationDomain) {
    viewModelScope.launch { VerifyCodeJob(domain, state.value.codeInput, this@OrganizationVerifiedDomainsViewModel).run() }
  }

  fun updateEnrollmentMode(domain: OrganizationDomain) {
    viewModelScope.launch { UpdateEnrollmentModeJob(domain, state.value, this@OrganizationVerifiedDomainsViewModel).run() }
  }

  fun selectEnrollmentMode(mode: OrganizationDomain.EnrollmentMode) {
    state.value = state.value.copy(enrollmentMode = mode)
  }

  fun setDomainName(name: String) {
    state.value = state.value.copy(domainInput = name)
  }

  fun setAffiliationEmailLocalPart(localPart: String) {
    state.value = state.value.copy(affiliationLocalPart = localPart)
  }

  fun setVerificationCode(code: String) {
    state.value = state.value.copy(codeInput = code)
  }

  fun showAddDomain() = show(OrganizationVerifiedDomainsFlow.AddDomain)

  fun showDeleteDomain(domain: OrganizationDomain) = show(OrganizationVerifiedDomainsFlow.DeleteDomain(domain))

  fun showEnrollmentMode(domain: OrganizationDomain) {
    show(OrganizationVerifiedDomainsFlow.EnrollmentMode(domain))
    state.value = state.value.copy(enrollmentMode = domain.enrollmentMode)
  }

  fun showVerifyEmail(domain: OrganizationDomain) {
    show(OrganizationVerifiedDomainsFlow.VerifyEmail(domain))
    state.value = state.value.copy(emailPrefill = domain.affiliationEmailAddress?.substringBefore("@").orEmpty())
  }

  /** Back to the list, with the inputs and the error cleared. */
  fun dismissFlow() = show(OrganizationVerifiedDomainsFlow.DomainsList)

  private fun show(flow: OrganizationVerifiedDomainsFlow) {
    state.value = state.value.copy(currentFlow = flow, error = null, domainInput = "", affiliationLocalPart = "", codeInput = "")
  }

  /** Puts [domain] in the list in place of the one with its id, or adds it and counts it. */
  fun upsertDomain(domain: OrganizationDomain) {
    val domains = state.value.domains
    state.value =
      if (domains.any { it.id == domain.id }) {
        state.value.copy(domains = domains.map { if (it.id == domain.id) domain else it })
      } else {
        state.value.copy(domains = domains + domain, domainCount = state.value.domainCount + 1)
      }
  }

  fun mutationFailed(message: String) {
    state.value = state.value.copy(error = message)
  }

  fun clearError() {
    state.value = state.value.copy(error = null)
  }

  companion object {
    /** Domains fetched at a time. */
    const val PAGE_SIZE = 10
  }
}
