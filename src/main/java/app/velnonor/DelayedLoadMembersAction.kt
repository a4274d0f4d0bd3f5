/*
 * Waits briefly, then reloads members through the view model.
 */
package app.velnonor

import com.dradalin.ui.organizationprofile.members.OrganizationMembersViewModel
import kotlinx.coroutines.delay

/** Action to delay load. */
internal class DelayedLoadMembersAction(private val viewModel: OrganizationMembersViewModel) {
    suspend operator fun invoke() {
        // delay suspends only the calling coroutine, not the thread.
        delay(300)
        viewModel.loadMembers(true)
    }
}
