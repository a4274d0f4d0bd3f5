/*
 * No-argument callback that forwards every call to the view model's retryLoad.
 */
package brireno

import com.dradalin.ui.organizationlist.OrganizationAccountListViewModel

internal class RetryLoadAction(private val viewModel: OrganizationAccountListViewModel) :
  () -> Unit {
  override fun invoke() {
    viewModel.retryLoad()
  }
}
