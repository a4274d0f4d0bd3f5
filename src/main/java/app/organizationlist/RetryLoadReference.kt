/*
 * Exposes the view model's retryLoad as a plain callback.
 */
package app.organizationlist

import com.dradalin.ui.organizationlist.OrganizationAccountListViewModel

internal fun RetryLoadReference(viewModel: OrganizationAccountListViewModel): () -> Unit {
    return viewModel::retryLoad
}
