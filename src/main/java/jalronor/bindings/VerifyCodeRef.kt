/*
 * Callback object wrapping the view model: each call hands its OrganizationDomain argument
 * directly to verifyCode and returns nothing.
 */
package jalronor.bindings

import com.dradalin.api.organizations.OrganizationDomain
import com.dradalin.ui.organizationprofile.domains.OrganizationVerifiedDomainsViewModel

class VerifyCodeRef(private val viewModel: OrganizationVerifiedDomainsViewModel) :
  (OrganizationDomain) -> Unit {
  override fun invoke(domain: OrganizationDomain) {
    viewModel.verifyCode(domain)
  }
}
