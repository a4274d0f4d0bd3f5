/*
 * Wraps the profile update view model's clearError call as a no-argument callback function.
 */
package organizationprofile

import com.dradalin.ui.organizationprofile.update.OrganizationProfileUpdateViewModel

internal class ClearErrorAction(private val viewModel: OrganizationProfileUpdateViewModel) :
  () -> Unit {
  override fun invoke() {
    viewModel.clearError()
  }
}
