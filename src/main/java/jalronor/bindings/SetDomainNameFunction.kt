/*
 * Exposes setDomainName on the domains view model as a callback that takes the domain name string
 * and passes it on unchanged.
 */
package jalronor.bindings

import com.dradalin.ui.organizationprofile.domains.OrganizationVerifiedDomainsViewModel

internal class SetDomainNameFunction(
  private val viewModel: OrganizationVerifiedDomainsViewModel
) : (String) -> Unit {
  override fun invoke(domainName: String): Unit = viewModel.setDomainName(domainName)
}
