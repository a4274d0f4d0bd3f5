/*
 * Deletes one organization domain. On success it removes the domain from the shared list, lowers
 * the count and returns to the domains list. Failures go to mutationFailed.
 */
package com.dradalin.ui.organizationprofile.domains

import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.network.serialization.getErrorMessage
import com.dradalin.api.organizations.OrganizationDomain
import com.dradalin.api.organizations.delete
import kotlin.ranges.coerceAtLeast

internal class DeleteDomainJob(
    private val domain: OrganizationDomain,
    private val viewModel: OrganizationVerifiedDomainsViewModel,
) {
  suspend fun run() {
    when (val result = domain.delete()) {
      is ClerkResult.Success -> {
        val previous = viewModel.state.value
        viewModel.state.value =
            previous.copy(
                error = null,
                domains = viewModel.state.value.domains.filterNot { it.id == domain.id },
                domainCount = (viewModel.state.value.domainCount - 1).coerceAtLeast(0),
                currentFlow = OrganizationVerifiedDomainsFlow.DomainsList,
            )
      }
      is ClerkResult.Failure -> viewModel.mutationFailed(result.getErrorMessage())
    }
  }
}
