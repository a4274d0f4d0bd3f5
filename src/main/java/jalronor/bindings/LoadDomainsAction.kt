/*
 * Loads domains by passing false to loadDomains; ReloadDomainsAction passes true instead.
 */
package jalronor.bindings

import com.dradalin.ui.organizationprofile.domains.OrganizationVerifiedDomainsViewModel

internal suspend fun LoadDomainsAction(viewModel: OrganizationVerifiedDomainsViewModel) {
  viewModel.loadDomains(false)
}
