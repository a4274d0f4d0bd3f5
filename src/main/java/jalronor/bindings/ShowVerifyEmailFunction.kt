/*
 * Exposes showVerifyEmail on the domains view model as a callback that passes the given
 * OrganizationDomain straight through.
 */
package jalronor.bindings

import com.dradalin.api.organizations.OrganizationDomain
import com.dradalin.ui.organizationprofile.domains.OrganizationVerifiedDomainsViewModel

internal class ShowVerifyEmailFunction(
  private val viewModel: OrganizationVerifiedDomainsViewModel
) : (OrganizationDomain) -> Unit {
  override fun invoke(domain: OrganizationDomain): Unit =
    viewModel.showVerifyEmail(domain)
}
