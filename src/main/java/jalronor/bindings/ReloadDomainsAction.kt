/*
 * Calls loadDomains(true) and, once that suspend call returns, copies the state with isLoading set
 * to false so the loading flag ends up cleared.
 */
package jalronor.bindings

import com.dradalin.ui.organizationprofile.domains.OrganizationVerifiedDomainsViewModel

internal suspend fun ReloadDomainsAction(viewModel: OrganizationVerifiedDomainsViewModel) {
  viewModel.loadDomains(true)
  viewModel.state.value = viewModel.state.value.copy(isLoading = false)
}
