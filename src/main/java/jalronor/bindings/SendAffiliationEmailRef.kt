/*
 * Turns sendAffiliationEmail into a function value that takes one OrganizationDomain and passes it
 * through unchanged on each call.
 */
package jalronor.bindings

import com.dradalin.api.organizations.OrganizationDomain
import com.dradalin.ui.organizationprofile.domains.OrganizationVerifiedDomainsViewModel

class SendAffiliationEmailRef(
  private val viewModel: OrganizationVerifiedDomainsViewModel
) : (OrganizationDomain) -> Unit {
  override fun invoke(domain: OrganizationDomain) {
    viewModel.sendAffiliationEmail(domain)
  }
}
