package jalronor.bindings

import com.dradalin.ui.organizationprofile.domains.OrganizationVerifiedDomainsViewModel

/**
 * Function object that passes the typed text to setDomainName unchanged.
 */
internal class SetDomainNameFunction(
  private val viewModel: OrganizationVerifiedDomainsViewModel
) : (kotlin.String) -> kotlin.Unit {
  override fun invoke(p1: kotlin.String): kotlin.Unit = viewModel.setDomainName(p1)
}
