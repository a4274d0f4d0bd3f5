/*
 * Suspend function over a coroutine scope that calls loadRequests with false, where the initial
 * load passes true.
 */
package app.velnonor

import com.dradalin.ui.organizationprofile.members.OrganizationMembersViewModel
import kotlinx.coroutines.CoroutineScope

class LoadRequestsCoroutine(
    private val viewModel: OrganizationMembersViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.loadRequests(false)
    }
}
