package jalronor.bindings

import com.dradalin.ui.organizationprofile.domains.OrganizationVerifiedDomainsViewModel

/**
 * Function object that passes a domain to showVerifyEmail on the view model.
 */
internal class ShowVerifyEmailFunction(
  private val viewModel: OrganizationVerifiedDomainsViewModel
) : (com.dradalin.api.organizations.OrganizationDomain) -> kotlin.Unit {
  override fun invoke(p1: com.dradalin.api.organizations.OrganizationDomain): kotlin.Unit =
    viewModel.showVerifyEmail(p1)
}
