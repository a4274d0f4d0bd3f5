package jalronor.bindings

import com.dradalin.ui.organizationprofile.domains.OrganizationVerifiedDomainsViewModel

/**
 * Function object that passes a domain to deleteDomain on the view model.
 */
internal class DeleteDomainFunction(
  private val viewModel: OrganizationVerifiedDomainsViewModel
) : (com.dradalin.api.organizations.OrganizationDomain) -> kotlin.Unit {
  override fun invoke(p1: com.dradalin.api.organizations.OrganizationDomain): kotlin.Unit =
    viewModel.deleteDomain(p1)
}
