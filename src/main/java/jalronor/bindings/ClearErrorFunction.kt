/*
 * Exposes the domains view model's clearError as a no-argument function object that can be passed
 * as a callback.
 */
package jalronor.bindings

import com.dradalin.ui.organizationprofile.domains.OrganizationVerifiedDomainsViewModel

internal class ClearErrorFunction(
  private val viewModel: OrganizationVerifiedDomainsViewModel
) : () -> Unit {
  override fun invoke(): Unit = viewModel.clearError()
}
