/*
 * Calls sendEmailCode for a domain with the given code, stores the returned domain through
 * upsertDomain and clears the code input. showCodeEntry decides whether the flow moves to code
 * entry, carrying the returned domain and the same code, or keeps the current flow unchanged.
 */
package com.dradalin.ui.organizationprofile.domains

import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.network.serialization.getErrorMessage
import com.dradalin.api.organizations.OrganizationDomain
import com.dradalin.api.organizations.sendEmailCode

internal class SendEmailCodeJob(
    private val domain: OrganizationDomain,
    private val code: String,
    private val viewModel: OrganizationVerifiedDomainsViewModel,
    private val showCodeEntry: Boolean,
) {
  suspend fun run() {
    when (val result = domain.sendEmailCode(code)) {
      is ClerkResult.Success -> {
        // Runs before state is read, so the copy below starts from the state after this update.
        viewModel.upsertDomain(result.value)
        val previous = viewModel.state.value
        viewModel.state.value =
            previous.copy(
                error = null,
                currentFlow =
                    if (showCodeEntry) {
                      OrganizationVerifiedDomainsFlow.VerifyCode(domain = result.value, code = code)
                    } else {
                      // Leaves the screen where it is, so only the domain and the cleared input
                      // change.
                      viewModel.state.value.currentFlow
                    },
                codeInput = "",
            )
      }
      is ClerkResult.Failure -> viewModel.mutationFailed(result.getErrorMessage())
    }
  }
}
