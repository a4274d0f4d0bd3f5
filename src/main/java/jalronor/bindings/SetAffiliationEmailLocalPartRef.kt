/*
 * Passes each received string straight to setAffiliationEmailLocalPart, so the view model can act
 * as a (String) -> Unit callback.
 */
package jalronor.bindings

import com.dradalin.ui.organizationprofile.domains.OrganizationVerifiedDomainsViewModel

class SetAffiliationEmailLocalPartRef(
  private val viewModel: OrganizationVerifiedDomainsViewModel
) : (String) -> Unit {
  override fun invoke(localPart: String) {
    viewModel.setAffiliationEmailLocalPart(localPart)
  }
}
