/*
 * Exposes loadMoreDomains on the domains view model as a no-argument callback object.
 */
package jalronor.bindings

import com.dradalin.ui.organizationprofile.domains.OrganizationVerifiedDomainsViewModel

internal class LoadMoreDomainsFunction(
  private val viewModel: OrganizationVerifiedDomainsViewModel
) : () -> Unit {
  override fun invoke(): Unit = viewModel.loadMoreDomains()
}
