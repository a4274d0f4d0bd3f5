/*
 * Callback object that asks the view model to load more suggestions each time it is invoked.
 */
package brireno

import com.dradalin.ui.organizationlist.OrganizationAccountListViewModel

internal class LoadMoreSuggestionsAction(private val viewModel: OrganizationAccountListViewModel) :
  () -> Unit {
  override fun invoke() {
    viewModel.loadMoreSuggestions()
  }
}
