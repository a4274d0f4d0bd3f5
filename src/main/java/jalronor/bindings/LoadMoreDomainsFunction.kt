package jalronor.bindings

import com.dradalin.ui.organizationprofile.domains.OrganizationVerifiedDomainsViewModel

/**
 * Zero-argument function object that calls loadMoreDomains on the view model.
 */
internal class LoadMoreDomainsFunction(
  private val viewModel: OrganizationVerifiedDomainsViewModel
) : () -> kotlin.Unit {
  override fun invoke(): kotlin.Unit = viewModel.loadMoreDomains()
}
