/*
 * Turns the view model's suggestion acceptance into a function value, so it can be passed wherever
 * an (OrganizationSuggestion) -> Unit is expected.
 */
package brireno

import com.dradalin.api.organizations.OrganizationSuggestion
import com.dradalin.ui.organizationlist.OrganizationAccountListViewModel

internal class AcceptSuggestionAction(private val viewModel: OrganizationAccountListViewModel) :
  (OrganizationSuggestion) -> Unit {
  override fun invoke(suggestion: OrganizationSuggestion) {
    // Each call forwards the given suggestion unchanged.
    viewModel.acceptSuggestion(suggestion)
  }
}
