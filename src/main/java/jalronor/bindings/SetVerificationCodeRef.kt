/*
 * Function value that forwards every received string unchanged to the view model's
 * setVerificationCode.
 */
package jalronor.bindings

import com.dradalin.ui.organizationprofile.domains.OrganizationVerifiedDomainsViewModel

class SetVerificationCodeRef(
  private val viewModel: OrganizationVerifiedDomainsViewModel
) : (String) -> Unit {
  override fun invoke(code: String) {
    viewModel.setVerificationCode(code)
  }
}
