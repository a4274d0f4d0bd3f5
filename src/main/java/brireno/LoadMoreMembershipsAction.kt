/*
 * Callback object that asks the view model to load more memberships each time it is invoked.
 */
package brireno

import com.dradalin.ui.organizationlist.OrganizationAccountListViewModel

internal class LoadMoreMembershipsAction(private val viewModel: OrganizationAccountListViewModel) :
  () -> Unit {
  override fun invoke() {
    viewModel.loadMoreMemberships()
  }
}
