// Stand-in for the client library's organizations, memberships, invitations, requests,
// suggestions and domains. Every call goes to the in-memory StandInService.
package com.dradalin.api.organizations

import com.dradalin.api.network.ClerkPaginatedResponse
import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.standin.StandInService

/** An organization, as the service last returned it. */
data class Organization(val id: String, val name: String, val slug: String?, val imageUrl: String?) {
  companion object {
    /** Creates an organization with the signed-in user as its admin. */
    suspend fun create(name: String, slug: String? = null): ClerkResult<Organization> =
      StandInService.createOrganizationForCurrentUser(name, slug)
  }
}

suspend fun Organization.update(name: String, slug: String? = null): ClerkResult<Organization> =
  StandInService.updateOrganization(id, name, slug)

/** The organization as the service holds it now. */
suspend fun Organization.reload(): ClerkResult<Organization> = StandInService.reloadOrganization(id)

/** Uploads [file] as the organization's logo. */
suspend fun Organization.setLogo(file: java.io.File): ClerkResult<Organization> = StandInService.setOrganizationLogo(id, file)

/** Removes the organization's logo. */
suspend fun Organization.deleteLogo(): ClerkResult<Organization> = StandInService.setOrganizationLogo(id, null)

/** Invites each address to join with [role]. */
suspend fun Organization.inviteMembers(emailAddresses: List<String>, role: String): ClerkResult<List<OrganizationInvitation>> =
  StandInService.inviteMembers(id, emailAddresses, role)

suspend fun Organization.delete(): ClerkResult<Organization> = StandInService.deleteOrganization(id)

/** Removes the member with that user id; returns the ended membership. */
suspend fun Organization.removeMember(userId: String): ClerkResult<OrganizationMembership> =
  StandInService.removeMember(id, userId)

suspend fun Organization.createDomain(name: String): ClerkResult<OrganizationDomain> =
  StandInService.createDomain(id, name)

/** The members whose name or identifier contains [query] (all when null or blank). */
suspend fun Organization.getMemberships(query: String? = null, offset: Int = 0, limit: Int = 20): ClerkResult<ClerkPaginatedResponse<OrganizationMembership>> =
  StandInService.memberships(id, query, offset, limit)

/** The organization's invitations with the given status. */
suspend fun Organization.getInvitations(offset: Int = 0, limit: Int = 20, status: String = "pending"): ClerkResult<ClerkPaginatedResponse<OrganizationInvitation>> =
  StandInService.invitations(id, offset, limit, status)

/** The requests to join the organization with the given status. */
suspend fun Organization.getMembershipRequests(offset: Int = 0, limit: Int = 20, status: String = "pending"): ClerkResult<ClerkPaginatedResponse<OrganizationMembershipRequest>> =
  StandInService.membershipRequests(id, offset, limit, status)

/** The organization's email domains. */
suspend fun Organization.getDomains(offset: Int = 0, limit: Int = 20): ClerkResult<ClerkPaginatedResponse<OrganizationDomain>> =
  StandInService.domains(id, offset, limit)

/** The roles a member may be given. */
suspend fun Organization.getRoles(): ClerkResult<ClerkPaginatedResponse<Role>> = StandInService.roles(id)

/** An organization role: its [key] (such as "org:admin") and display name. */
data class Role(val key: String, val name: String)

/** What an organization's members may see of a user. */
data class PublicUserData(val userId: String, val identifier: String?, val firstName: String?, val lastName: String?)

/** A user's membership of an organization, with the permissions of its role. */
data class OrganizationMembership(
  val id: String,
  val organization: Organization,
  val role: String,
  val permissions: List<String>,
  val publicUserData: PublicUserData? = null,
  /** The role's name, as members see it. */
  val roleName: String? = null,
) {
  val canManageMemberships: Boolean
    get() = "org:sys_memberships:manage" in permissions

  val canManageProfile: Boolean
    get() = "org:sys_profile:manage" in permissions
}

/** Gives the membership another role. */
suspend fun OrganizationMembership.updateMembership(organizationId: String, role: String): ClerkResult<OrganizationMembership> =
  StandInService.updateMembership(organizationId, id, role)

/** An invitation to join an organization, as the organization sees it. */
data class OrganizationInvitation(val id: String, val emailAddress: String, val role: String, val status: String)

suspend fun OrganizationInvitation.revoke(): ClerkResult<OrganizationInvitation> = StandInService.revokeInvitation(id)

/** A user's request to join an organization. */
data class OrganizationMembershipRequest(val id: String, val status: String, val publicUserData: PublicUserData? = null)

suspend fun OrganizationMembershipRequest.accept(): ClerkResult<OrganizationMembershipRequest> =
  StandInService.answerMembershipRequest(id, accept = true)

suspend fun OrganizationMembershipRequest.reject(): ClerkResult<OrganizationMembershipRequest> =
  StandInService.answerMembershipRequest(id, accept = false)

/** What anyone may see of an organization. */
data class PublicOrganizationData(val id: String, val name: String, val imageUrl: String?)

/** An invitation to join an organization, as the invited user sees it. */
data class UserOrganizationInvitation(
  val id: String,
  val publicOrganizationData: PublicOrganizationData,
  val role: String,
  val status: String,
)

/** Joins the organization; returns the invitation, now accepted. */
suspend fun UserOrganizationInvitation.accept(): ClerkResult<UserOrganizationInvitation> =
  StandInService.acceptInvitation(id)

/** An organization suggested to a user by their email domain. */
data class OrganizationSuggestion(val id: String, val publicOrganizationData: PublicOrganizationData, val status: String)

/** Asks to join the suggested organization; returns the suggestion, now accepted. */
suspend fun OrganizationSuggestion.accept(): ClerkResult<OrganizationSuggestion> = StandInService.acceptSuggestion(id)

/** An email domain of an organization. */
data class OrganizationDomain(
  val id: String,
  val name: String,
  val isVerified: Boolean,
  val affiliationEmailAddress: String?,
  val enrollmentMode: EnrollmentMode,
) {
  /** What happens to a user who signs up with an address at the domain. */
  enum class EnrollmentMode {
    MANUAL_INVITATION,
    AUTOMATIC_INVITATION,
    AUTOMATIC_SUGGESTION,
  }
}

suspend fun OrganizationDomain.delete(): ClerkResult<OrganizationDomain> = StandInService.deleteDomain(id)

/** Sends a verification code to an address at the domain. */
suspend fun OrganizationDomain.sendEmailCode(affiliationEmailAddress: String): ClerkResult<OrganizationDomain> =
  StandInService.sendDomainCode(id, affiliationEmailAddress)

/** Verifies the domain with the code sent by [sendEmailCode]. */
suspend fun OrganizationDomain.verifyCode(code: String): ClerkResult<OrganizationDomain> =
  StandInService.verifyDomainCode(id, code)

suspend fun OrganizationDomain.updateEnrollmentMode(mode: OrganizationDomain.EnrollmentMode): ClerkResult<OrganizationDomain> =
  StandInService.updateEnrollmentMode(id, mode)
