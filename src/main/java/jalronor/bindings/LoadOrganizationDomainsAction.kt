/*
 * Passes the organization and membership, either of which may be null, to the view model's load.
 * It also passes Clerk's organizationDomainsIsEnabled and organizationDomainEnrollmentModes values
 * as they stand at the moment of the call.
 */
package jalronor.bindings

import com.dradalin.api.Clerk
import com.dradalin.api.organizations.Organization
import com.dradalin.api.organizations.OrganizationMembership
import com.dradalin.ui.organizationprofile.domains.OrganizationVerifiedDomainsViewModel

internal suspend fun LoadOrganizationDomainsAction(
  viewModel: OrganizationVerifiedDomainsViewModel,
  organization: Organization?,
  membership: OrganizationMembership?,
) {
  viewModel.load(
    organization,
    membership,
    Clerk.organizationDomainsIsEnabled,
    Clerk.organizationDomainEnrollmentModes,
  )
}
