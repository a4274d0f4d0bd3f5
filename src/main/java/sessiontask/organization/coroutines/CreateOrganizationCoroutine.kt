/*
 * Creates an organization from the name and slug, then branches on the result: on success it
 * passes the new organization to the view model's logo and active-organization calls, and on
 * failure it writes the error state on the main dispatcher.
 */
package sessiontask.organization.coroutines

import com.dradalin.api.network.serialization.ClerkResult.Failure
import com.dradalin.api.network.serialization.ClerkResult.Success
import com.dradalin.api.organizations.Organization
import com.dradalin.ui.sessiontask.organization.SessionTaskCreateOrganizationViewModel
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun CreateOrganizationCoroutine(
    orgName: String,
    orgSlug: String,
    viewModel: SessionTaskCreateOrganizationViewModel,
    logoFile: File?,
    sessionId: String,
) {
    val result = Organization.create(orgName, orgSlug)
    if (result is Success) {
        val organization = result.value
        // uploadLogo is called before setActiveOrganization, and logoFile is passed even when it
        // is null.
        viewModel.uploadLogo(organization, logoFile)
        viewModel.setActiveOrganization(sessionId, organization.id)
    }
    if (result is Failure) {
        withContext(Dispatchers.Main) { ShowErrorStateAction(viewModel, result) }
    }
}
