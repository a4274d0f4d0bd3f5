package jalronor.bindings

import com.dradalin.ui.organizationprofile.domains.OrganizationVerifiedDomainsViewModel

/**
 * Function object that passes a domain to updateEnrollmentMode on the view model.
 */
internal class UpdateEnrollmentModeFunction(
  private val viewModel: OrganizationVerifiedDomainsViewModel
) : (com.dradalin.api.organizations.OrganizationDomain) -> kotlin.Unit {
  override fun invoke(p1: com.dradalin.api.organizations.OrganizationDomain): kotlin.Unit =
    viewModel.updateEnrollmentMode(p1)
}
