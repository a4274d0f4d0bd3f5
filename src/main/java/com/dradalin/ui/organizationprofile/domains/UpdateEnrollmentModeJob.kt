/*
 * Sends the enrollment mode from the state snapshot given at construction, stores the returned
 * domain and returns to the domains list. Failures go to mutationFailed.
 */
package com.dradalin.ui.organizationprofile.domains

import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.network.serialization.getErrorMessage
import com.dradalin.api.organizations.OrganizationDomain
import com.dradalin.api.organizations.updateEnrollmentMode

internal class UpdateEnrollmentModeJob(
    private val domain: OrganizationDomain,
    private val state: OrganizationVerifiedDomainsState,
    private val viewModel: OrganizationVerifiedDomainsViewModel,
) {
  suspend fun run() {
    // Uses the constructor's state, not viewModel.state, so edits made after the job was created
    // are not sent.
    when (val result = domain.updateEnrollmentMode(state.enrollmentMode)) {
      is ClerkResult.Success -> {
        viewModel.upsertDomain(result.value)
        val previous = viewModel.state.value
        viewModel.state.value =
            previous.copy(
                error = null,
                currentFlow = OrganizationVerifiedDomainsFlow.DomainsList,
            )
      }
      is ClerkResult.Failure -> viewModel.mutationFailed(result.getErrorMessage())
    }
  }
}
