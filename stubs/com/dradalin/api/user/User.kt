// Stand-in for the client library's user.
package com.dradalin.api.user

import com.dradalin.api.emailaddress.EmailAddress
import com.dradalin.api.network.ClerkPaginatedResponse
import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.organizations.OrganizationMembership
import com.dradalin.api.organizations.OrganizationSuggestion
import com.dradalin.api.organizations.UserOrganizationInvitation
import com.dradalin.api.phonenumber.PhoneNumber
import com.dradalin.api.session.Session
import com.dradalin.api.standin.StandInService

/** The signed-in user, as the service last returned it. */
data class User(
  val id: String,
  val firstName: String?,
  val lastName: String?,
  val username: String?,
  val imageUrl: String?,
  val emailAddresses: List<EmailAddress>,
  val primaryEmailAddressId: String?,
  val organizationMemberships: List<OrganizationMembership>,
  val phoneNumbers: List<PhoneNumber> = emptyList(),
  /** True once an authenticator app is set up. */
  val totpEnabled: Boolean = false,
  val backupCodeEnabled: Boolean = false,
  val externalAccounts: List<ExternalAccount> = emptyList(),
) {
  /** The fields a user update may change; null leaves a field as it is. */
  @Suppress("PropertyName")
  data class UpdateParams(
    val primary_email_address_id: String? = null,
    val first_name: String? = null,
    val last_name: String? = null,
    val username: String? = null,
  )
}

/** An account of another provider connected to the user. */
data class ExternalAccount(val id: String, val provider: String, val emailAddress: String)

suspend fun ExternalAccount.delete(): ClerkResult<ExternalAccount> = StandInService.deleteExternalAccount(id)

/** Connects the Google account the device offers through one-tap. */
suspend fun User.connectGoogleAccount(): ClerkResult<ExternalAccount> = StandInService.connectGoogleAccount(id)

suspend fun User.deleteTotp(): ClerkResult<User> = StandInService.deleteTotp(id)

/** Replaces the user's backup codes with new ones. */
suspend fun User.createBackupCodes(): ClerkResult<List<String>> = StandInService.regenerateBackupCodes(id)

/** Uploads [file] as the user's profile image. */
suspend fun User.setProfileImage(file: java.io.File): ClerkResult<User> = StandInService.setProfileImage(id, file)

/** Adds an unverified phone number to the user. */
suspend fun User.createPhoneNumber(phoneNumber: String): ClerkResult<PhoneNumber> = StandInService.createPhoneNumber(id, phoneNumber)

/** Starts setting up an authenticator app: returns its secret (base 32) for the app. */
suspend fun User.createTotp(): ClerkResult<String> = StandInService.createTotp(id)

/** Finishes the authenticator app set-up with a code from it; returns new backup codes. */
suspend fun User.attemptTotpVerification(code: String): ClerkResult<List<String>> = StandInService.verifyTotp(id, code)

/** First and last name joined by a space; empty when neither is set. */
fun User.fullName(): String = listOfNotNull(firstName, lastName).filter { it.isNotBlank() }.joinToString(" ")

suspend fun User.update(params: User.UpdateParams): ClerkResult<User> = StandInService.updateUser(id, params)

suspend fun User.delete(): ClerkResult<User> = StandInService.deleteUser(id)

/** The user's sessions that are still active, on any device. */
suspend fun User.activeSessions(): ClerkResult<List<Session>> = StandInService.activeSessions(id)

/** Adds an unverified email address to the user. */
suspend fun User.createEmailAddress(email: String): ClerkResult<EmailAddress> =
  StandInService.createEmailAddress(id, email)

/** The user's organization memberships. */
suspend fun User.getOrganizationMemberships(offset: Int = 0, limit: Int = 20): ClerkResult<ClerkPaginatedResponse<OrganizationMembership>> =
  StandInService.userMemberships(id, offset, limit)

/** The invitations to the user's verified addresses, with the given status. */
suspend fun User.getOrganizationInvitations(offset: Int = 0, limit: Int = 20, status: String = "pending"): ClerkResult<ClerkPaginatedResponse<UserOrganizationInvitation>> =
  StandInService.userInvitations(id, offset, limit, status)

/** What a new organization of the user's would start with. */
data class OrganizationCreationDefaults(val name: String?)

/** The name suggested for a new organization: from the user's primary email domain. */
suspend fun User.getOrganizationCreationDefaults(): ClerkResult<OrganizationCreationDefaults> =
  StandInService.organizationCreationDefaults(id)

/** Sets the user's password (also ending a pending password reset). */
suspend fun User.updatePassword(newPassword: String): ClerkResult<User> = StandInService.updatePassword(id, newPassword)

/** Ends the user's own membership of the organization. */
suspend fun User.leaveOrganization(organizationId: String): ClerkResult<OrganizationMembership> =
  StandInService.leaveOrganization(id, organizationId)

/** The organizations suggested to the user (by a verified email domain), with the given statuses. */
suspend fun User.getOrganizationSuggestions(
  status: List<String> = listOf("pending"),
  offset: Int = 0,
  limit: Int = 20,
): ClerkResult<ClerkPaginatedResponse<OrganizationSuggestion>> =
  StandInService.organizationSuggestions(id, status, offset, limit)
