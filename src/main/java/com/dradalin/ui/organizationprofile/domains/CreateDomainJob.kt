/*
 * Adds a domain to an organization and moves the verified-domains screen to its next step. run
 * calls createDomain and hands the returned domain to the view model's upsertDomain. It then
 * rewrites the shared state: verified domains go back to the list, and any other domain opens
 * email verification. A failure goes to mutationFailed with the extracted error message.
 */
package com.dradalin.ui.organizationprofile.domains

import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.network.serialization.getErrorMessage
import com.dradalin.api.organizations.Organization
import com.dradalin.api.organizations.createDomain

internal class CreateDomainJob(
    private val organization: Organization,
    private val domainName: String,
    private val viewModel: OrganizationVerifiedDomainsViewModel,
) {
  suspend fun run() {
    when (val result = organization.createDomain(domainName)) {
      is ClerkResult.Success -> {
        viewModel.upsertDomain(result.value)
        // Read after upsertDomain so the copy builds on any change that call made to state.
        val previous = viewModel.state.value
        // Unverified domains continue to the affiliation email step.
        val nextFlow =
            if (result.value.isVerified) {
              OrganizationVerifiedDomainsFlow.DomainsList
            } else {
              OrganizationVerifiedDomainsFlow.VerifyEmail(domain = result.value)
            }
        viewModel.state.value =
            previous.copy(
                error = null,
                currentFlow = nextFlow,
                domainInput = "",
                // Local part of the affiliation email address, if any.
                emailPrefill = result.value.affiliationEmailAddress?.substringBefore("@").orEmpty(),
            )
      }
      is ClerkResult.Failure -> viewModel.mutationFailed(result.getErrorMessage())
    }
  }
}
