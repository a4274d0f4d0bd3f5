package com.dradalin.ui.organizationprofile.update

import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.network.serialization.errorMessage
import com.dradalin.api.organizations.Organization
import com.dradalin.api.organizations.reload
import com.dradalin.api.organizations.update
import java.io.File

/**
 * Updates the name and slug, applies the logo change and reloads the organization so the UI can
 * immediately reflect the new state. Any failure along the way surfaces via the view model state.
 */
internal suspend fun Organization.UpdateOrganization(
    name: String,
    slug: String,
    model: OrganizationProfileUpdateViewModel,
    logoFile: File?,
    logoChanged: Boolean,
) {
    // Each step only runs when the previous one succeeded; a failure is carried through unchanged.
    val result = when (val updateResult = this.update(name, slug)) {
        is ClerkResult.Success -> when (val logoResult = model.applyLogoChange(updateResult.value, logoFile, logoChanged)) {
            is ClerkResult.Success -> logoResult.value.reload()
            is ClerkResult.Failure -> logoResult
        }
        is ClerkResult.Failure -> updateResult
    }
    // Success carries the organization returned by reload, not the one from update, so the UI
    // shows the refreshed organization.
    if (result is ClerkResult.Success) {
        model.mutableState.value = OrganizationProfileUpdateViewModel.State.Success(result.value)
    }
    // The result is either Success or Failure, so exactly one of these two assignments runs.
    if (result is ClerkResult.Failure) {
        model.mutableState.value =
            OrganizationProfileUpdateViewModel.State.Error("Failed to update organization: ${result.errorMessage}")
    }
}
