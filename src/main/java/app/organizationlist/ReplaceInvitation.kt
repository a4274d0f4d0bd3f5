package app.organizationlist

import com.dradalin.api.organizations.UserOrganizationInvitation
import com.dradalin.ui.organizationlist.OrganizationAccountListViewModel

/**
 * Swaps the listed invitation with the same id for the replacement, lowers the count when it was
 * listed, and records the replacement's organization id.
 */
internal class ReplaceInvitation(
  private val viewModel: OrganizationAccountListViewModel,
  private val replacement: UserOrganizationInvitation,
  private val existing: UserOrganizationInvitation,
) {
  fun invoke() {
    // One snapshot is read so the check, count and copy all agree.
    val state = viewModel.state.value
    val wasPending = state.invitations.any { it.id == existing.id }
    // Lowered only when the invitation was listed, never below zero: invitationCount of 3 gives 2,
    // invitationCount of 0 stays 0.
    val total = if (wasPending) kotlin.math.max(0, state.invitationCount - 1) else state.invitationCount
    viewModel.state.value = state.copy(
      invitations = state.invitations.map { if (it.id == existing.id) replacement else it },
      invitationCount = total,
      acceptedOrganizationIds = state.acceptedOrganizationIds + replacement.publicOrganizationData.id,
      pendingActionId = null,
    )
  }
}
