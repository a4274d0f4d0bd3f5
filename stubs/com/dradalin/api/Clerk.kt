// Stand-in for the client library's entry point: every member reads or calls the in-memory
// StandInService, which plays the sign-in service.
package com.dradalin.api

import com.dradalin.api.auth.AuthEvent
import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.organizations.Organization
import com.dradalin.api.organizations.OrganizationDomain
import com.dradalin.api.organizations.OrganizationMembership
import com.dradalin.api.session.Session
import com.dradalin.api.signin.SignIn
import com.dradalin.api.signup.SignUp
import com.dradalin.api.sso.OAuthProvider
import com.dradalin.api.standin.StandInService
import com.dradalin.api.user.User
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

object Clerk {
  val user: User?
    get() = userFlow.value

  val userFlow: StateFlow<User?>
    get() = StandInService.userFlow

  /** The active session of this client. */
  val sessionFlow: StateFlow<Session?>
    get() = StandInService.sessionFlow

  /** Every signed-in session of this client. */
  val sessionsFlow: StateFlow<List<Session>>
    get() = StandInService.sessionsFlow

  val client: Client
    get() = StandInService.client()

  /** The active session's organization. */
  val organization: Organization?
    get() = StandInService.activeOrganization()

  /** The signed-in user's membership of the active organization. */
  val organizationMembership: OrganizationMembership?
    get() = user?.organizationMemberships?.firstOrNull { it.organization.id == organization?.id }

  val organizationLogoUrl: String?
    get() = organizationLogoUrlFlow.value

  val organizationLogoUrlFlow: StateFlow<String?>
    get() = StandInService.organizationLogoUrlFlow

  /** The identifiers users sign in with: "email_address", "phone_number", "username". */
  val enabledIdentifiers: Set<String>
    get() = StandInService.settings.identifiers

  /** The OAuth providers users may sign in with. */
  val enabledOAuthProviders: List<OAuthProvider>
    get() = StandInService.settings.oauthProviders.toList()

  /** True when a new email address signs up through a link rather than a code. */
  val signUpEmailLink: Boolean
    get() = StandInService.settings.signUpEmailLink

  /** True when the instance has organizations on. */
  val organizationsEnabled: Boolean
    get() = StandInService.settings.organizationsEnabled

  /** The logo a new organization starts with, if the instance sets one. */
  val organizationDefaultLogoUrl: String?
    get() = StandInService.settings.defaultOrganizationLogoUrl

  val organizationDomainsIsEnabled: Boolean
    get() = StandInService.settings.organizationDomainsEnabled

  val organizationDomainEnrollmentModes: List<OrganizationDomain.EnrollmentMode>
    get() = StandInService.settings.enrollmentModes

  val mfaPhoneCodeIsEnabled: Boolean
    get() = StandInService.settings.mfaPhoneCodeEnabled

  val mfaAuthenticatorAppIsEnabled: Boolean
    get() = StandInService.settings.mfaAuthenticatorAppEnabled

  /** True for an instance in development, whose views say so. */
  val isDevelopmentInstance: Boolean
    get() = StandInService.settings.developmentInstance

  /** True when users may not add or remove email addresses. */
  fun isEmailImmutable(): Boolean = StandInService.settings.emailImmutable

  /** Reads the client again from the service. */
  suspend fun refreshClient(): ClerkResult<Client> = StandInService.refreshClient()

  val auth: Auth = Auth()
}

/** This device's client: its current sign-in and sign-up attempts, and how it last signed in ("oauth_google", "identifier", …). */
data class Client(val signIn: SignIn?, val signUp: SignUp?, val lastAuthenticationStrategy: String? = null)

/** Signing in and out. */
class Auth internal constructor() {
  val events: SharedFlow<AuthEvent>
    get() = StandInService.events

  val currentSignIn: SignIn?
    get() = StandInService.client().signIn

  val currentSignUp: SignUp?
    get() = StandInService.client().signUp

  /** Makes the session this client's active one, with that organization active in it. */
  suspend fun setActive(sessionId: String, organizationId: String? = null): ClerkResult<Session> =
    StandInService.setActive(sessionId, organizationId)

  /** Signs out every session of this client. */
  suspend fun signOut(): ClerkResult<Unit> = StandInService.signOut(null)

  suspend fun signOut(sessionId: String): ClerkResult<Unit> = StandInService.signOut(sessionId)

  /** Starts a sign-in that completes when the link sent to [email] is opened. */
  suspend fun startEmailLinkSignIn(email: String): ClerkResult<SignIn> = StandInService.startEmailLinkSignIn(email)
}
