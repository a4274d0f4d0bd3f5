/*
 * Runs one create attempt: the result of Organization.create with the name and slug picks the
 * branch. On success, logo upload and then session activation run in that order through the view
 * model. On failure, the flow state is copied on the main dispatcher with false and the failure's
 * message in its first two positions, and its other fields are kept.
 */
package organizationcreate

import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.network.serialization.errorMessage
import com.dradalin.api.organizations.Organization
import com.dradalin.ui.organizationprofile.create.OrganizationCreateFlowViewModel
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Creates the organization and uploads the optional logo before activating it.
internal class CreateOrganizationWork(
    private val name: String,
    private val slug: String,
    private val viewModel: OrganizationCreateFlowViewModel,
    private val logoFile: File?,
    private val activeSessionId: String?,
) {

    suspend fun perform() {
        when (val createResult = Organization.create(name, slug)) {
            is ClerkResult.Success -> {
                val organization = createResult.value
                // logoFile may be null. The organization returned here, not the one from create,
                // is the one that gets activated.
                val uploadedOrganization = viewModel.uploadLogoIfNeeded(
                    organization,
                    logoFile,
                )
                viewModel.setActiveOrganization(
                    activeSessionId,
                    uploadedOrganization,
                )
            }
            is ClerkResult.Failure -> {
                // The failure is reported to the state on the main thread.
                withContext(Dispatchers.Main) {
                    viewModel.state.value = viewModel.state.value.copy(
                        false,
                        createResult.errorMessage,
                    )
                }
            }
        }
    }
}
