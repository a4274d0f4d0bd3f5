/*
 * Lets the domains view model be passed as an (OrganizationDomain, String) callback, forwarding
 * both values unchanged to resendVerificationCode.
 */
package jalronor.bindings

import com.dradalin.api.organizations.OrganizationDomain
import com.dradalin.ui.organizationprofile.domains.OrganizationVerifiedDomainsViewModel

class ResendVerificationCodeRef(
  private val viewModel: OrganizationVerifiedDomainsViewModel
) : (OrganizationDomain, String) -> Unit {
  override fun invoke(domain: OrganizationDomain, code: String) {
    viewModel.resendVerificationCode(domain, code)
  }
}
