/*
 * Sends the entered code to verify a domain. On success it stores the returned domain, clears the
 * code input and returns to the domains list. Otherwise it passes the error message to
 * mutationFailed.
 */
package com.dradalin.ui.organizationprofile.domains

import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.network.serialization.getErrorMessage
import com.dradalin.api.organizations.OrganizationDomain
import com.dradalin.api.organizations.verifyCode

internal class VerifyCodeJob(
    private val domain: OrganizationDomain,
    private val code: String,
    private val viewModel: OrganizationVerifiedDomainsViewModel,
) {
  suspend fun run() {
    when (val result = domain.verifyCode(code)) {
      is ClerkResult.Success -> {
        viewModel.upsertDomain(result.value)
        // Read after upsertDomain so the copy is built on top of that update.
        val previous = viewModel.state.value
        viewModel.state.value =
            previous.copy(
                error = null,
                currentFlow = OrganizationVerifiedDomainsFlow.DomainsList,
                codeInput = "",
            )
      }
      is ClerkResult.Failure -> viewModel.mutationFailed(result.getErrorMessage())
    }
  }
}
