/*
 * Lets the view model be passed as an enrollment-mode callback, forwarding each chosen mode
 * unchanged to selectEnrollmentMode.
 */
package jalronor.bindings

import com.dradalin.api.organizations.OrganizationDomain
import com.dradalin.ui.organizationprofile.domains.OrganizationVerifiedDomainsViewModel

class SelectEnrollmentModeRef(
  private val viewModel: OrganizationVerifiedDomainsViewModel
) : (OrganizationDomain.EnrollmentMode) -> Unit {
  override fun invoke(mode: OrganizationDomain.EnrollmentMode) {
    viewModel.selectEnrollmentMode(mode)
  }
}
