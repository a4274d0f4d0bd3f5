package jalronor.bindings

import com.dradalin.ui.organizationprofile.domains.OrganizationVerifiedDomainsViewModel

/**
 * Zero-argument function object that calls dismissFlow on the view model.
 */
internal class DismissFlowFunction(
  private val viewModel: OrganizationVerifiedDomainsViewModel
) : () -> kotlin.Unit {
  override fun invoke(): kotlin.Unit = viewModel.dismissFlow()
}
