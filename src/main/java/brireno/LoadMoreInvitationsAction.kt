/*
 * Callback object that asks the view model to load more invitations each time it is invoked.
 */
package brireno

import com.dradalin.ui.organizationlist.OrganizationAccountListViewModel

internal class LoadMoreInvitationsAction(private val viewModel: OrganizationAccountListViewModel) :
  () -> Unit {
  override fun invoke() {
    viewModel.loadMoreInvitations()
  }
}
