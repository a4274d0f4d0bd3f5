package jalronor.bindings

import com.dradalin.ui.organizationprofile.domains.OrganizationVerifiedDomainsViewModel

/**
 * Function object that passes a domain to showEnrollmentMode on the view model.
 */
internal class ShowEnrollmentModeFunction(
  private val viewModel: OrganizationVerifiedDomainsViewModel
) : (com.dradalin.api.organizations.OrganizationDomain) -> kotlin.Unit {
  override fun invoke(p1: com.dradalin.api.organizations.OrganizationDomain): kotlin.Unit =
    viewModel.showEnrollmentMode(p1)
}
