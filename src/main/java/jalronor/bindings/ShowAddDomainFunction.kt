package jalronor.bindings

import com.dradalin.ui.organizationprofile.domains.OrganizationVerifiedDomainsViewModel

/**
 * Zero-argument function object that calls showAddDomain on the view model.
 */
internal class ShowAddDomainFunction(
  private val viewModel: OrganizationVerifiedDomainsViewModel
) : () -> kotlin.Unit {
  override fun invoke(): kotlin.Unit = viewModel.showAddDomain()
}
