/*
 * Turns the view model's invitation acceptance into a function value, so it can be passed wherever
 * a (UserOrganizationInvitation) -> Unit is expected.
 */
package brireno

import com.dradalin.api.organizations.UserOrganizationInvitation
import com.dradalin.ui.organizationlist.OrganizationAccountListViewModel

internal class AcceptInvitationAction(private val viewModel: OrganizationAccountListViewModel) :
  (UserOrganizationInvitation) -> Unit {
  override fun invoke(invitation: UserOrganizationInvitation) {
    // Each call forwards the given invitation unchanged.
    viewModel.acceptInvitation(invitation)
  }
}
