// Stand-in for the sign-in service behind the client library, which can't be had here. It holds
// the instance settings, users, sessions, sign-in and sign-up attempts, organizations and what
// belongs to them in memory, and answers each client call from that data as the service would:
// a wrong code or password, an unknown id, a missing permission or a duplicate fails. Codes and
// links it would send go to [outbox]. Tests and the example seed it through its public members.
package com.dradalin.api.standin

import com.dradalin.api.Client
import com.dradalin.api.auth.AuthEvent
import com.dradalin.api.network.ClerkPaginatedResponse
import com.dradalin.api.network.model.factor.Factor
import com.dradalin.api.network.serialization.ClerkError
import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.emailaddress.EmailAddress
import com.dradalin.api.organizations.Organization
import com.dradalin.api.organizations.OrganizationDomain
import com.dradalin.api.organizations.OrganizationDomain.EnrollmentMode
import com.dradalin.api.organizations.OrganizationInvitation
import com.dradalin.api.organizations.OrganizationMembership
import com.dradalin.api.organizations.OrganizationMembershipRequest
import com.dradalin.api.organizations.OrganizationSuggestion
import com.dradalin.api.organizations.PublicOrganizationData
import com.dradalin.api.organizations.PublicUserData
import com.dradalin.api.organizations.Role
import com.dradalin.api.organizations.UserOrganizationInvitation
import com.dradalin.api.phonenumber.PhoneNumber
import com.dradalin.api.session.Session
import com.dradalin.api.session.SessionTaskKey
import com.dradalin.api.signin.SignIn
import com.dradalin.api.signup.SignUp
import com.dradalin.api.sso.OAuthProvider
import com.dradalin.api.sso.OAuthResult
import com.dradalin.api.sso.ResultType
import com.dradalin.api.user.ExternalAccount
import com.dradalin.api.user.OrganizationCreationDefaults
import com.dradalin.api.user.User
import java.nio.ByteBuffer
import java.security.SecureRandom
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

object StandInService {
  /** The instance settings: which features are on. */
  class Settings {
    var organizationsEnabled = true
    var organizationDomainsEnabled = true
    var enrollmentModes = EnrollmentMode.entries.toList()
    var mfaPhoneCodeEnabled = true
    var mfaAuthenticatorAppEnabled = true
    /** Sessions of users without a second factor must set one up first. */
    var forceMfa = false
    var emailImmutable = false
    var developmentInstance = false
    var defaultOrganizationLogoUrl: String? = null
    /** While true the service is down: every client call fails. */
    var outage = false
    /** The identifiers users sign in and up with. */
    var identifiers = setOf("email_address", "phone_number", "username")
    /** What a sign-up must give besides its identifier: some of "password", "username", "first_name", "last_name". */
    var signUpRequiredFields = emptySet<String>()
    /** Sessions without an active organization must choose (or create) one first. */
    var forceOrganizationSelection = false
    /** A password sign-in on a new device must also pass an email code. */
    var clientTrust = false
    var emailLinkEnabled = true
    /** A new email address signs up through a link sent to it, not a code. */
    var signUpEmailLink = false
    /** The OAuth providers the instance has on. */
    val oauthProviders = mutableSetOf<OAuthProvider>()
    /** The email address each OAuth provider's browser flow returns; a provider missing here fails, a blank one gives no answer. */
    val oauthAccounts = mutableMapOf<OAuthProvider, String>()
    /** Email address of the user whose passkey this device holds; null when it holds none. */
    var devicePasskeyEmail: String? = null
    /** Email address of the Google account this device offers for one-tap; null when it offers none. */
    var deviceGoogleEmail: String? = null
    /** The permissions of each organization role. */
    val rolePermissions =
      mutableMapOf(
        ADMIN to listOf(MANAGE_MEMBERSHIPS, MANAGE_PROFILE, DELETE_PROFILE, MANAGE_DOMAINS),
        MEMBER to emptyList(),
      )
  }

  /** A code or link token the service sent to an email address or phone number. */
  data class SentCode(val address: String, val code: String)

  const val ADMIN = "org:admin"
  const val MEMBER = "org:member"
  const val MANAGE_MEMBERSHIPS = "org:sys_memberships:manage"
  const val MANAGE_PROFILE = "org:sys_profile:manage"
  const val DELETE_PROFILE = "org:sys_profile:delete"
  const val MANAGE_DOMAINS = "org:sys_domains:manage"

  private class UserRec(val id: String, var firstName: String?, var lastName: String?, var username: String?, var password: String?) {
    var imageUrl: String? = null
    val emails = mutableListOf<EmailRec>()
    var primaryEmailId: String? = null
    val phones = mutableListOf<PhoneRec>()
    var totpSecret: ByteArray? = null
    /** The phone number SMS codes go to as a second factor; null while SMS MFA is off. */
    var mfaPhoneId: String? = null
    val externalAccounts = mutableListOf<ExternalAccount>()
    var pendingTotp: ByteArray? = null
    var passwordResetRequired = false
    val backupCodes = mutableListOf<String>()
    val hasSecondFactor get() = totpSecret != null || mfaPhoneId != null || backupCodes.isNotEmpty()

    /** Backup codes go with the last second factor. */
    fun dropBackupCodesWithoutFactor() {
      if (totpSecret == null && mfaPhoneId == null) backupCodes.clear()
    }
  }

  private class EmailRec(val id: String, val address: String, var verified: Boolean)

  private class PhoneRec(val id: String, val number: String, var verified: Boolean)

  private class SessionRec(val id: String, val userId: String, var lastActiveAt: Long, val onClient: Boolean, val device: String) {
    var organizationId: String? = null
    var active = true
  }

  private class OrgRec(val id: String, var name: String, var slug: String?, var imageUrl: String? = null)

  private class MembershipRec(val id: String, val orgId: String, val userId: String, var role: String)

  private class InvitationRec(val id: String, val orgId: String, val email: String, val role: String, var status: String = PENDING)

  private class RequestRec(val id: String, val orgId: String, val userId: String, var status: String = PENDING)

  private class SuggestionRec(val id: String, val orgId: String, val userId: String, var status: String = PENDING)

  private class DomainRec(val id: String, val orgId: String, val name: String, var verified: Boolean, var mode: EnrollmentMode) {
    var affiliationEmail: String? = null
  }

  private class SignInRec(val id: String, val userId: String, val identifier: String, var status: SignIn.Status)

  private class SignUpRec(val id: String, val email: String?, var phone: String?, var password: String?) {
    var username: String? = null
    var firstName: String? = null
    var lastName: String? = null
    var emailVerified = false
    var phoneVerified = false
    var status = SignUp.Status.MISSING_REQUIREMENTS
  }

  private class Data {
    val users = linkedMapOf<String, UserRec>()
    val sessions = linkedMapOf<String, SessionRec>()
    val orgs = linkedMapOf<String, OrgRec>()
    val memberships = linkedMapOf<String, MembershipRec>()
    val invitations = linkedMapOf<String, InvitationRec>()
    val requests = linkedMapOf<String, RequestRec>()
    val suggestions = linkedMapOf<String, SuggestionRec>()
    val domains = linkedMapOf<String, DomainRec>()
    val signIns = linkedMapOf<String, SignInRec>()
    val signUps = linkedMapOf<String, SignUpRec>()
    /** Email link token to the sign-in or sign-up id it completes. */
    val links = mutableMapOf<String, String>()
    val outbox = mutableListOf<SentCode>()
    var activeSessionId: String? = null
    var signInId: String? = null
    var signUpId: String? = null
    var lastStrategy: String? = null
  }

  private const val PENDING = "pending"
  private val SECOND_STEPS = setOf(SignIn.Status.NEEDS_SECOND_FACTOR, SignIn.Status.NEEDS_CLIENT_TRUST)
  private val lock = Any()
  private val random = SecureRandom()
  private var data = Data()
  private var nextId = 0
  private var lastTime = 0L

  @Volatile var settings = Settings()
    private set

  private val userState = MutableStateFlow<User?>(null)
  private val sessionState = MutableStateFlow<Session?>(null)
  private val sessionsState = MutableStateFlow<List<Session>>(emptyList())
  private val logoUrlState = MutableStateFlow<String?>(null)
  private val eventFlow = MutableSharedFlow<AuthEvent>(extraBufferCapacity = 64)

  val userFlow: StateFlow<User?> = userState
  val sessionFlow: StateFlow<Session?> = sessionState
  val sessionsFlow: StateFlow<List<Session>> = sessionsState
  val organizationLogoUrlFlow: StateFlow<String?> = logoUrlState
  val events: SharedFlow<AuthEvent> = eventFlow

  /** Every code and link sent so far, oldest first. */
  val outbox: List<SentCode>
    get() = synchronized(lock) { data.outbox.toList() }

  /** The last code or link token sent to [address], if any. */
  fun lastCodeTo(address: String): String? = outbox.lastOrNull { it.address == address }?.code

  // ---- seeding ----

  /** Forgets all data and restores the default settings. */
  fun reset() =
    synchronized(lock) {
      data = Data()
      settings = Settings()
      publish()
    }

  /** Creates a user whose email address and phone number are verified. */
  fun createUser(
    email: String?,
    password: String? = null,
    firstName: String? = null,
    lastName: String? = null,
    username: String? = null,
    phoneNumber: String? = null,
  ): User = seed { data.userSnap(newUser(email, password, firstName, lastName, username, phoneNumber)) }

  /** Signs the user in on this device (made the active session) or on another one. */
  fun signIn(userId: String, onThisDevice: Boolean = true, device: String = "Android app"): Session =
    seed { data.sessionSnap(newSession(user(userId), onThisDevice, device)) }

  /** Creates an organization with [adminUserId] as its admin. */
  fun createOrganization(name: String, slug: String? = null, adminUserId: String): Organization = seed {
    val org = newOrg(name, slug)
    addMembership(org.id, user(adminUserId).id, ADMIN)
    orgSnap(org)
  }

  fun addMember(organizationId: String, userId: String, role: String = MEMBER): OrganizationMembership = seed {
    data.membershipSnap(addMembership(org(organizationId).id, user(userId).id, role))
  }

  fun invite(organizationId: String, email: String, role: String = MEMBER): OrganizationInvitation = seed {
    invitationSnap(InvitationRec(id("orginv"), org(organizationId).id, email, role).also { data.invitations[it.id] = it })
  }

  fun requestMembership(organizationId: String, userId: String): OrganizationMembershipRequest = seed {
    requestSnap(RequestRec(id("orgreq"), org(organizationId).id, user(userId).id).also { data.requests[it.id] = it })
  }

  fun addDomain(organizationId: String, name: String, verified: Boolean = true, mode: EnrollmentMode = EnrollmentMode.MANUAL_INVITATION): OrganizationDomain =
    seed { domainSnap(DomainRec(id("orgdmn"), org(organizationId).id, name, verified, mode).also { data.domains[it.id] = it }) }

  /** The organization's memberships as the service holds them now. */
  fun membershipsOf(organizationId: String): List<OrganizationMembership> =
    synchronized(lock) { data.memberships.values.filter { it.orgId == organizationId }.map { data.membershipSnap(it) } }

  /** Turns on the user's authenticator app and returns its secret, as the app would hold it. */
  fun enableTotp(userId: String): ByteArray = seed { ByteArray(20).also(random::nextBytes).also { user(userId).totpSecret = it } }

  /** Makes the user's sessions set a new password before anything else. */
  fun requirePasswordReset(userId: String) = seed { user(userId).passwordResetRequired = true }

  /** Turns on SMS codes to the user's phone as a second factor. */
  fun enableSmsMfa(userId: String) {
    seed { user(userId).apply { mfaPhoneId = phones.first().id } }
  }

  /** Gives the user ten new backup codes. */
  fun createBackupCodes(userId: String): List<String> = seed { newBackupCodes(user(userId)) }

  private fun newBackupCodes(user: UserRec): List<String> {
    val codes = List(10) { (1..8).map { "abcdefghjkmnpqrstuvwxyz23456789"[random.nextInt(31)] }.joinToString("") }
    return user.backupCodes.apply { clear(); addAll(codes) }.toList()
  }

  /** The code an authenticator app shows for [secret] at [timeMillis] (RFC 6238: SHA-1, 30 s, 6 digits). */
  fun totpCode(secret: ByteArray, timeMillis: Long = System.currentTimeMillis()): String {
    val mac = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec(secret, "HmacSHA1")) }
    val hash = mac.doFinal(ByteBuffer.allocate(8).putLong(timeMillis / 30_000).array())
    val offset = hash.last().toInt() and 0xf
    val number = ByteBuffer.wrap(hash, offset, 4).int and 0x7fffffff
    return (number % 1_000_000).toString().padStart(6, '0')
  }

  /** Opens an email link from [outbox], as the user would in their mail app. */
  fun openEmailLink(token: String): Boolean = seed {
    val targetId = data.links.remove(token) ?: return@seed false
    data.signIns[targetId]?.let { advanceSignIn(it) }
    data.signUps[targetId]?.let { it.emailVerified = true; advanceSignUp(it) }
    true
  }

  // ---- client ----

  fun client(): Client = synchronized(lock) { data.clientSnap() }

  fun activeOrganization(): Organization? = synchronized(lock) { data.activeSession()?.organizationId?.let { data.orgs[it] }?.let(::orgSnap) }

  fun refreshClient(): ClerkResult<Client> = call { data.clientSnap() }

  fun setActive(sessionId: String, organizationId: String?): ClerkResult<Session> = call {
    val session = data.sessions[sessionId]?.takeIf { it.active && it.onClient } ?: fail("Session not found")
    if (organizationId != null) {
      org(organizationId)
      if (data.membershipOf(organizationId, session.userId) == null) fail("You aren't a member of this organization")
    }
    session.organizationId = organizationId
    session.lastActiveAt = now()
    data.activeSessionId = session.id
    data.sessionSnap(session)
  }

  fun signOut(sessionId: String?): ClerkResult<Unit> = call {
    val ended = data.clientSessions().filter { sessionId == null || it.id == sessionId }
    if (ended.isEmpty()) fail("Session not found")
    ended.forEach { it.active = false }
    data.signInId = null
    data.replaceEndedActiveSession()
  }

  // ---- sign-in ----

  fun createSignIn(identifier: String): ClerkResult<SignIn> = call {
    val user = data.userByEmail(identifier)
      ?: data.users.values.firstOrNull { u -> u.username == identifier || u.phones.any { it.number == identifier } }
      ?: fail("Couldn't find your account.", "form_identifier_not_found")
    signInSnap(newSignIn(user, identifier, SignIn.Status.NEEDS_FIRST_FACTOR)).also { eventFlow.tryEmit(AuthEvent.SignInStarted(it)) }
  }

  /** Sends the factor's code to its address; for a second factor, the sign-in must be at that step. */
  fun prepareFactor(signInId: String, factor: Factor, second: Boolean): ClerkResult<SignIn> = call {
    val signIn = data.signIns[signInId] ?: fail("Sign-in not found")
    val atStep = if (second) signIn.status in SECOND_STEPS else signIn.status == SignIn.Status.NEEDS_FIRST_FACTOR
    if (!atStep) fail("This sign-in isn't waiting for that factor")
    val snapshot = signInSnap(signIn)
    val offered = (if (second) snapshot.supportedSecondFactors else snapshot.supportedFirstFactors).firstOrNull { it.strategy == factor.strategy && it.safeIdentifier == factor.safeIdentifier }
    when {
      factor.strategy == "totp" -> Unit
      offered?.safeIdentifier != null -> sendCode(offered.safeIdentifier)
      else -> fail("${factor.strategy} isn't available for this sign-in")
    }
    snapshot
  }

  fun startEmailLinkSignIn(email: String): ClerkResult<SignIn> = call {
    if (!settings.emailLinkEnabled) fail("Email links are turned off")
    val user = data.userByEmail(email) ?: fail("Couldn't find your account", "form_identifier_not_found")
    val signIn = newSignIn(user, email, SignIn.Status.NEEDS_FIRST_FACTOR)
    data.links[sendCode(email, link = true)] = signIn.id
    signInSnap(signIn).also { eventFlow.tryEmit(AuthEvent.SignInStarted(it)) }
  }

  fun attemptFirstFactor(signInId: String, params: SignIn.AttemptFirstFactorParams): ClerkResult<SignIn> = call {
    val signIn = data.signIns[signInId]?.takeIf { it.status != SignIn.Status.COMPLETE } ?: fail("Sign-in not found")
    val user = user(signIn.userId)
    when (params) {
      is SignIn.AttemptFirstFactorParams.Password ->
        if (user.password == null || user.password != params.password) fail("Password is incorrect. Try again.", "form_password_incorrect")
      is SignIn.AttemptFirstFactorParams.EmailCode -> checkCode(user.emails.map { it.address }, params.code)
      is SignIn.AttemptFirstFactorParams.PhoneCode -> checkCode(user.phones.map { it.number }, params.code)
      is SignIn.AttemptFirstFactorParams.ResetPasswordEmailCode -> checkCode(user.emails.map { it.address }, params.code)
      is SignIn.AttemptFirstFactorParams.ResetPasswordPhoneCode -> checkCode(user.phones.map { it.number }, params.code)
    }
    val reset = params is SignIn.AttemptFirstFactorParams.ResetPasswordEmailCode || params is SignIn.AttemptFirstFactorParams.ResetPasswordPhoneCode
    if (reset) signIn.status = SignIn.Status.NEEDS_NEW_PASSWORD else advanceSignIn(signIn, params is SignIn.AttemptFirstFactorParams.Password)
    signInSnap(signIn)
  }

  fun resetPassword(signInId: String, password: String): ClerkResult<SignIn> = call {
    val signIn = data.signIns[signInId]?.takeIf { it.status == SignIn.Status.NEEDS_NEW_PASSWORD } ?: fail("Sign-in not found")
    user(signIn.userId).apply { this.password = checkedPassword(password); passwordResetRequired = false }
    advanceSignIn(signIn)
    signInSnap(signIn)
  }

  fun updatePassword(userId: String, newPassword: String): ClerkResult<User> = call {
    self(userId).apply { password = checkedPassword(newPassword); passwordResetRequired = false }.let { data.userSnap(it) }
  }

  private fun checkedPassword(password: String) =
    password.takeIf { it.length >= 8 } ?: fail("Passwords must be 8 characters or more.", "form_password_length_too_short")

  fun attemptSecondFactor(signInId: String, params: SignIn.AttemptSecondFactorParams): ClerkResult<SignIn> = call {
    val signIn = data.signIns[signInId]?.takeIf { it.status in SECOND_STEPS } ?: fail("Sign-in not found")
    val user = user(signIn.userId)
    when (params) {
      is SignIn.AttemptSecondFactorParams.TOTP -> {
        val secret = user.totpSecret ?: fail("No authenticator app is set up")
        val time = System.currentTimeMillis()
        if ((-1..1).none { totpCode(secret, time + it * 30_000) == params.code }) fail("Incorrect code", "form_code_incorrect")
      }
      is SignIn.AttemptSecondFactorParams.PhoneCode -> checkCode(user.phones.map { it.number }, params.code)
      is SignIn.AttemptSecondFactorParams.EmailCode -> checkCode(user.emails.map { it.address }, params.code)
      is SignIn.AttemptSecondFactorParams.BackupCode ->
        if (!user.backupCodes.remove(params.code)) fail("Incorrect backup code", "form_code_incorrect")
    }
    completeSignIn(signIn)
    signInSnap(signIn)
  }

  fun signInWithDeviceCredential(types: List<SignIn.CredentialType>): ClerkResult<SignIn> = call {
    val email = settings.devicePasskeyEmail?.takeIf { SignIn.CredentialType.PASSKEY in types } ?: fail("The credential flow was cancelled", "credential_cancelled")
    val user = data.userByEmail(email) ?: fail("The credential flow was cancelled", "credential_cancelled")
    newSignIn(user, email, SignIn.Status.NEEDS_FIRST_FACTOR).also(::completeSignIn).let(::signInSnap)
  }

  fun authenticateWithOAuth(provider: OAuthProvider): ClerkResult<OAuthResult> = call {
    if (provider !in settings.oauthProviders) fail("${provider.name.lowercase()} sign-in isn't set up")
    val email = settings.oauthAccounts[provider] ?: fail("The ${provider.name.lowercase()} sign-in was cancelled", "oauth_cancelled")
    val user = data.userByEmail(email)
    if (email.isBlank()) {
      OAuthResult(ResultType.UNKNOWN)
    } else if (user != null) {
      OAuthResult(ResultType.SIGN_IN, signIn = newSignIn(user, email, SignIn.Status.NEEDS_FIRST_FACTOR).also { completeSignIn(it, "oauth_${provider.name.lowercase()}") }.let(::signInSnap))
    } else {
      val signUp = SignUpRec(id("sua"), email, null, null).apply { emailVerified = true }
      data.signUps[signUp.id] = signUp
      data.signUpId = signUp.id
      advanceSignUp(signUp)
      OAuthResult(ResultType.SIGN_UP, signUp = signUpSnap(signUp))
    }
  }

  // ---- sign-up ----

  fun createSignUp(email: String?, phone: String?, password: String?): ClerkResult<SignUp> = call {
    if (email == null && phone == null) fail("Enter an email address or phone number", "form_param_missing")
    if (email != null && !EMAIL.matches(email)) fail("Enter a valid email address", "form_param_format_invalid")
    if (email != null && data.users.values.any { u -> u.emails.any { it.address.equals(email, ignoreCase = true) } }) {
      fail("That email address is taken. Please try another.", "form_identifier_exists")
    }
    val signUp = SignUpRec(id("sua"), email, phone, password?.let(::checkedPassword))
    data.signUps[signUp.id] = signUp
    data.signUpId = signUp.id
    signUpSnap(signUp).also { eventFlow.tryEmit(AuthEvent.SignUpStarted(it)) }
  }

  fun updateSignUp(signUpId: String, params: SignUp.UpdateParams): ClerkResult<SignUp> = call {
    val signUp = signUp(signUpId)
    params.password?.let { signUp.password = checkedPassword(it) }
    params.username?.let { name -> if (data.users.values.any { it.username == name }) fail("That username is taken", "form_identifier_exists") else signUp.username = name }
    params.phoneNumber?.let { signUp.phone = it }
    params.firstName?.let { signUp.firstName = it }
    params.lastName?.let { signUp.lastName = it }
    advanceSignUp(signUp)
    signUpSnap(signUp)
  }

  fun prepareSignUpVerification(signUpId: String, strategy: SignUp.PrepareVerificationParams.Strategy): ClerkResult<SignUp> = call {
    val signUp = signUp(signUpId)
    when (strategy) {
      is SignUp.PrepareVerificationParams.Strategy.EmailLink ->
        data.links[sendCode(signUp.email ?: fail("The sign-up has no email address"), link = true)] = signUp.id
      is SignUp.PrepareVerificationParams.Strategy.EmailCode -> sendCode(signUp.email ?: fail("The sign-up has no email address"))
      is SignUp.PrepareVerificationParams.Strategy.PhoneCode -> sendCode(signUp.phone ?: fail("The sign-up has no phone number"))
    }
    signUpSnap(signUp)
  }

  fun attemptSignUpVerification(signUpId: String, params: SignUp.AttemptVerificationParams): ClerkResult<SignUp> = call {
    val signUp = signUp(signUpId)
    when (params) {
      is SignUp.AttemptVerificationParams.EmailCode -> {
        checkCode(listOfNotNull(signUp.email), params.code)
        signUp.emailVerified = true
      }
      is SignUp.AttemptVerificationParams.PhoneCode -> {
        checkCode(listOfNotNull(signUp.phone), params.code)
        signUp.phoneVerified = true
      }
    }
    advanceSignUp(signUp)
    signUpSnap(signUp)
  }

  // ---- user ----

  fun updateUser(userId: String, params: User.UpdateParams): ClerkResult<User> = call {
    val user = self(userId)
    params.first_name?.let { user.firstName = it.ifBlank { null } }
    params.last_name?.let { user.lastName = it.ifBlank { null } }
    params.username?.let { name ->
      if (data.users.values.any { it.id != user.id && it.username == name }) fail("That username is taken", "form_identifier_exists")
      user.username = name.ifBlank { null }
    }
    params.primary_email_address_id?.let { emailId ->
      val email = user.emails.firstOrNull { it.id == emailId } ?: fail("Email address not found")
      if (!email.verified) fail("Verify the email address before making it primary")
      user.primaryEmailId = emailId
    }
    data.userSnap(user)
  }

  fun deleteUser(userId: String): ClerkResult<User> = call {
    val user = self(userId)
    val snapshot = data.userSnap(user)
    data.users.remove(userId)
    data.memberships.values.removeAll { it.userId == userId }
    data.sessions.values.filter { it.userId == userId }.forEach { it.active = false }
    data.replaceEndedActiveSession()
    snapshot
  }

  fun activeSessions(userId: String): ClerkResult<List<Session>> = call {
    self(userId)
    data.sessions.values.filter { it.userId == userId && it.active }.map { data.sessionSnap(it) }
  }

  fun revokeSession(sessionId: String): ClerkResult<Session> = call {
    val session = data.sessions[sessionId]?.takeIf { it.active && it.userId == actor().id } ?: fail("Session not found")
    session.active = false
    data.replaceEndedActiveSession()
    data.sessionSnap(session)
  }

  fun createEmailAddress(userId: String, email: String): ClerkResult<EmailAddress> = call {
    val user = self(userId)
    if (settings.emailImmutable) fail("Email addresses can't be changed")
    if (!EMAIL.matches(email)) fail("Enter a valid email address", "form_param_format_invalid")
    if (data.users.values.any { u -> u.emails.any { it.address.equals(email, ignoreCase = true) } }) {
      fail("That email address is taken. Please try another.", "form_identifier_exists")
    }
    EmailRec(id("idn"), email, verified = false).also { user.emails += it }.let { EmailAddress(it.id, it.address) }
  }

  fun setProfileImage(userId: String, file: java.io.File): ClerkResult<User> = call {
    val user = self(userId)
    if (!file.isFile || file.length() == 0L) fail("The image file can't be read")
    // Keeps the local file's URI as the image URL. The real service uploads the image and returns
    // a URL that it hosts.
    user.imageUrl = file.toURI().toString()
    data.userSnap(user)
  }

  fun createPhoneNumber(userId: String, number: String): ClerkResult<PhoneNumber> = call {
    val user = self(userId)
    if (!Regex("\\+[0-9 ]{7,}").matches(number)) fail("Enter a phone number in international format, such as +15551234567", "form_param_format_invalid")
    if (data.users.values.any { u -> u.phones.any { it.number == number } }) fail("That phone number is taken", "form_identifier_exists")
    PhoneRec(id("idn"), number, verified = false).also { user.phones += it }.let { PhoneNumber(it.id, it.number) }
  }

  /** The signed-in user's email address or phone number with that id. */
  private fun identification(id: String): Pair<String, () -> Unit>? {
    val user = actor()
    user.emails.firstOrNull { it.id == id }?.let { e -> return e.address to { e.verified = true } }
    return user.phones.firstOrNull { it.id == id }?.let { p -> p.number to { p.verified = true } }
  }

  private fun identificationSnap(id: String): Any =
    actor().let { u -> u.emails.firstOrNull { it.id == id }?.let { EmailAddress(it.id, it.address, it.verified) } ?: u.phones.first { it.id == id }.let { PhoneNumber(it.id, it.number, it.verified) } }

  /** The same result, typed as the caller knows its value to be. */
  @Suppress("UNCHECKED_CAST")
  fun <T> ClerkResult<Any>.cast(): ClerkResult<T> = this as ClerkResult<T>

  fun prepareIdentification(id: String): ClerkResult<Any> = call {
    sendCode((identification(id) ?: fail("Not found")).first)
    identificationSnap(id)
  }

  fun attemptIdentification(id: String, code: String): ClerkResult<Any> = call {
    val (address, verify) = identification(id) ?: fail("Not found")
    checkCode(listOf(address), code)
    verify()
    identificationSnap(id)
  }

  /** Makes the verified number the user's SMS second factor (or stops that); the first second factor also gets backup codes. */
  fun reservePhoneForMfa(id: String, reserved: Boolean): ClerkResult<List<String>?> = call {
    val user = actor()
    val phone = user.phones.firstOrNull { it.id == id } ?: fail("Phone number not found")
    if (!phone.verified) fail("Verify the phone number first")
    val first = !user.hasSecondFactor
    user.mfaPhoneId = if (reserved) id else user.mfaPhoneId?.takeIf { it != id }
    user.dropBackupCodesWithoutFactor()
    if (reserved && first) newBackupCodes(user) else null
  }

  fun deleteTotp(userId: String): ClerkResult<User> = call { self(userId).apply { totpSecret = null; dropBackupCodesWithoutFactor() }.let { data.userSnap(it) } }

  fun regenerateBackupCodes(userId: String): ClerkResult<List<String>> = call { newBackupCodes(self(userId)) }

  /** Connects the Google account the device offers (a device credential). */
  fun connectGoogleAccount(userId: String): ClerkResult<ExternalAccount> = call {
    val user = self(userId)
    val email = settings.deviceGoogleEmail ?: fail("The credential flow was cancelled", "credential_cancelled")
    if (data.users.values.any { u -> u.externalAccounts.any { it.emailAddress == email } }) fail("That Google account is connected to another user", "external_account_exists")
    ExternalAccount(id("eac"), "google", email).also { user.externalAccounts += it }
  }

  fun deleteExternalAccount(id: String): ClerkResult<ExternalAccount> = call {
    val user = actor()
    val account = user.externalAccounts.firstOrNull { it.id == id } ?: fail("Connected account not found")
    user.externalAccounts.remove(account)
    account
  }

  fun deletePhoneNumber(id: String): ClerkResult<PhoneNumber> = call {
    val phone = actor().phones.firstOrNull { it.id == id } ?: fail("Phone number not found")
    actor().phones.remove(phone)
    PhoneNumber(phone.id, phone.number, phone.verified)
  }

  fun createTotp(userId: String): ClerkResult<String> = call {
    val user = self(userId)
    val secret = ByteArray(20).also(random::nextBytes)
    user.pendingTotp = secret
    base32(secret)
  }

  fun verifyTotp(userId: String, code: String): ClerkResult<List<String>> = call {
    val user = self(userId)
    val secret = user.pendingTotp ?: fail("Start the authenticator app set-up first")
    if ((-1..1).none { totpCode(secret, System.currentTimeMillis() + it * 30_000) == code }) fail("Incorrect code", "form_code_incorrect")
    user.totpSecret = secret
    user.pendingTotp = null
    newBackupCodes(user)
  }

  /** The secret as an authenticator app takes it (RFC 4648 base 32, no padding). */
  fun base32(bytes: ByteArray): String {
    val alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567"
    val bits = bytes.joinToString("") { (it.toInt() and 0xff).toString(2).padStart(8, '0') }
    return bits.chunked(5).joinToString("") { alphabet[it.padEnd(5, '0').toInt(2)].toString() }
  }

  /** The secret of a base-32 string, as an authenticator app reads it. */
  fun fromBase32(text: String): ByteArray {
    val bits = text.map { "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".indexOf(it).toString(2).padStart(5, '0') }.joinToString("")
    return bits.chunked(8).filter { it.length == 8 }.map { it.toInt(2).toByte() }.toByteArray()
  }

  fun deleteEmailAddress(emailId: String): ClerkResult<EmailAddress> = call {
    val user = actor()
    val email = user.emails.firstOrNull { it.id == emailId } ?: fail("Email address not found")
    if (user.primaryEmailId == emailId) fail("The primary email address can't be removed")
    user.emails.remove(email)
    EmailAddress(email.id, email.address)
  }

  fun organizationSuggestions(userId: String, status: List<String>, offset: Int, limit: Int): ClerkResult<ClerkPaginatedResponse<OrganizationSuggestion>> = call {
    val user = self(userId)
    // A verified domain in automatic-suggestion mode suggests its organization to users with a
    // verified address at it who aren't members yet.
    data.domains.values
      .filter { d -> d.verified && d.mode == EnrollmentMode.AUTOMATIC_SUGGESTION && user.emails.any { it.verified && it.address.endsWith("@" + d.name) } }
      .filter { d -> data.membershipOf(d.orgId, userId) == null && data.suggestions.values.none { it.orgId == d.orgId && it.userId == userId } }
      .forEach { d -> SuggestionRec(id("orgsug"), d.orgId, userId).also { data.suggestions[it.id] = it } }
    page(data.suggestions.values.filter { it.userId == userId && it.status in status }.map(::suggestionSnap), offset, limit)
  }

  fun userMemberships(userId: String, offset: Int, limit: Int): ClerkResult<ClerkPaginatedResponse<OrganizationMembership>> = call {
    self(userId)
    page(data.memberships.values.filter { it.userId == userId }.map { data.membershipSnap(it) }, offset, limit)
  }

  fun userInvitations(userId: String, offset: Int, limit: Int, status: String): ClerkResult<ClerkPaginatedResponse<UserOrganizationInvitation>> = call {
    val user = self(userId)
    val mine = data.invitations.values.filter { i -> i.status == status && user.emails.any { it.verified && it.address.equals(i.email, ignoreCase = true) } }
    page(mine.map { UserOrganizationInvitation(it.id, publicOrg(it.orgId), it.role, it.status) }, offset, limit)
  }

  fun organizationCreationDefaults(userId: String): ClerkResult<OrganizationCreationDefaults> = call {
    val user = self(userId)
    val domain = user.emails.firstOrNull { it.id == user.primaryEmailId }?.address?.substringAfter("@")
    OrganizationCreationDefaults(domain?.substringBefore(".")?.replaceFirstChar(Char::uppercase))
  }

  // ---- organizations ----

  fun createOrganizationForCurrentUser(name: String, slug: String?): ClerkResult<Organization> = call {
    val user = actor()
    if (!settings.organizationsEnabled) fail("Organizations are turned off")
    val org = newOrg(name, slug)
    addMembership(org.id, user.id, ADMIN)
    orgSnap(org)
  }

  fun updateOrganization(organizationId: String, name: String, slug: String?): ClerkResult<Organization> = call {
    val org = permitted(organizationId, MANAGE_PROFILE)
    if (name.isBlank()) fail("Enter a name", "form_param_missing")
    if (slug != null && data.orgs.values.any { it.id != org.id && it.slug == slug }) fail("That slug is taken", "form_identifier_exists")
    org.name = name
    if (slug != null) org.slug = slug
    orgSnap(org)
  }

  /** Stores the logo as the file's URL (the stand-in has no file store); null removes it. */
  fun setOrganizationLogo(organizationId: String, file: java.io.File?): ClerkResult<Organization> = call {
    val org = permitted(organizationId, MANAGE_PROFILE)
    if (file != null && (!file.isFile || file.length() == 0L)) fail("The logo file can't be read")
    org.imageUrl = file?.toURI()?.toString()
    orgSnap(org)
  }

  fun inviteMembers(organizationId: String, emailAddresses: List<String>, role: String): ClerkResult<List<OrganizationInvitation>> = call {
    permitted(organizationId, MANAGE_MEMBERSHIPS)
    if (role !in settings.rolePermissions) fail("Unknown role $role")
    emailAddresses.firstOrNull { !EMAIL.matches(it) }?.let { fail("$it isn't a valid email address", "form_param_format_invalid") }
    emailAddresses.firstOrNull { email -> data.userByEmail(email)?.let { data.membershipOf(organizationId, it.id) } != null }
      ?.let { fail("$it is already a member", "already_a_member") }
    emailAddresses.map { email -> invitationSnap(InvitationRec(id("orginv"), organizationId, email, role).also { data.invitations[it.id] = it }) }
  }

  fun reloadOrganization(organizationId: String): ClerkResult<Organization> = call { orgSnap(org(organizationId)) }

  fun deleteOrganization(organizationId: String): ClerkResult<Organization> = call {
    val org = permitted(organizationId, DELETE_PROFILE)
    data.orgs.remove(org.id)
    data.memberships.values.removeAll { it.orgId == org.id }
    data.invitations.values.removeAll { it.orgId == org.id }
    data.requests.values.removeAll { it.orgId == org.id }
    data.suggestions.values.removeAll { it.orgId == org.id }
    data.domains.values.removeAll { it.orgId == org.id }
    data.sessions.values.filter { it.organizationId == org.id }.forEach { it.organizationId = null }
    orgSnap(org)
  }

  fun removeMember(organizationId: String, userId: String): ClerkResult<OrganizationMembership> = call {
    permitted(organizationId, MANAGE_MEMBERSHIPS)
    endMembership(data.membershipOf(organizationId, userId) ?: fail("Membership not found"))
  }

  /** Removes the membership; the user's sessions that had its organization active lose it. */
  private fun endMembership(membership: MembershipRec): OrganizationMembership {
    val snapshot = data.membershipSnap(membership)
    data.memberships.remove(membership.id)
    data.sessions.values.filter { it.userId == membership.userId && it.organizationId == membership.orgId }.forEach { it.organizationId = null }
    return snapshot
  }

  fun leaveOrganization(userId: String, organizationId: String): ClerkResult<OrganizationMembership> = call {
    self(userId)
    endMembership(data.membershipOf(organizationId, userId) ?: fail("Membership not found"))
  }

  fun updateMembership(organizationId: String, membershipId: String, role: String): ClerkResult<OrganizationMembership> = call {
    permitted(organizationId, MANAGE_MEMBERSHIPS)
    val membership = data.memberships[membershipId]?.takeIf { it.orgId == organizationId } ?: fail("Membership not found")
    if (role !in settings.rolePermissions) fail("Unknown role $role")
    membership.role = role
    data.membershipSnap(membership)
  }

  fun memberships(organizationId: String, query: String?, offset: Int, limit: Int): ClerkResult<ClerkPaginatedResponse<OrganizationMembership>> = call {
    member(organizationId)
    val members = data.memberships.values.filter { it.orgId == organizationId }.map { data.membershipSnap(it) }
    val matching = members.filter { m ->
      val user = m.publicUserData
      query.isNullOrBlank() || listOfNotNull(user?.identifier, user?.firstName, user?.lastName).any { it.contains(query.trim(), ignoreCase = true) }
    }
    page(matching, offset, limit)
  }

  fun invitations(organizationId: String, offset: Int, limit: Int, status: String): ClerkResult<ClerkPaginatedResponse<OrganizationInvitation>> = call {
    permitted(organizationId, MANAGE_MEMBERSHIPS)
    page(data.invitations.values.filter { it.orgId == organizationId && it.status == status }.map(::invitationSnap), offset, limit)
  }

  fun membershipRequests(organizationId: String, offset: Int, limit: Int, status: String): ClerkResult<ClerkPaginatedResponse<OrganizationMembershipRequest>> = call {
    permitted(organizationId, MANAGE_MEMBERSHIPS)
    page(data.requests.values.filter { it.orgId == organizationId && it.status == status }.map(::requestSnap), offset, limit)
  }

  fun domains(organizationId: String, offset: Int, limit: Int): ClerkResult<ClerkPaginatedResponse<OrganizationDomain>> = call {
    member(organizationId)
    page(data.domains.values.filter { it.orgId == organizationId }.map(::domainSnap), offset, limit)
  }

  fun roles(organizationId: String): ClerkResult<ClerkPaginatedResponse<Role>> = call {
    member(organizationId)
    page(settings.rolePermissions.keys.map { Role(it, roleName(it)) }, 0, Int.MAX_VALUE)
  }

  fun revokeInvitation(invitationId: String): ClerkResult<OrganizationInvitation> = call {
    val invitation = data.invitations[invitationId]?.takeIf { it.status == PENDING } ?: fail("Invitation not found")
    permitted(invitation.orgId, MANAGE_MEMBERSHIPS)
    invitation.status = "revoked"
    invitationSnap(invitation)
  }

  fun answerMembershipRequest(requestId: String, accept: Boolean): ClerkResult<OrganizationMembershipRequest> = call {
    val request = data.requests[requestId]?.takeIf { it.status == PENDING } ?: fail("Request not found")
    permitted(request.orgId, MANAGE_MEMBERSHIPS)
    if (accept && data.membershipOf(request.orgId, request.userId) == null) addMembership(request.orgId, request.userId, MEMBER)
    request.status = if (accept) "accepted" else "rejected"
    requestSnap(request)
  }

  fun acceptInvitation(invitationId: String): ClerkResult<UserOrganizationInvitation> = call {
    val user = actor()
    val invitation = data.invitations[invitationId]?.takeIf { it.status == PENDING } ?: fail("Invitation not found")
    if (user.emails.none { it.verified && it.address.equals(invitation.email, ignoreCase = true) }) fail("This invitation is for another email address")
    if (data.membershipOf(invitation.orgId, user.id) == null) addMembership(invitation.orgId, user.id, invitation.role)
    invitation.status = "accepted"
    UserOrganizationInvitation(invitation.id, publicOrg(invitation.orgId), invitation.role, invitation.status)
  }

  fun acceptSuggestion(suggestionId: String): ClerkResult<OrganizationSuggestion> = call {
    val suggestion = data.suggestions[suggestionId]?.takeIf { it.status == PENDING && it.userId == actor().id } ?: fail("Suggestion not found")
    suggestion.status = "accepted"
    RequestRec(id("orgreq"), suggestion.orgId, suggestion.userId).also { data.requests[it.id] = it }
    suggestionSnap(suggestion)
  }

  fun createDomain(organizationId: String, name: String): ClerkResult<OrganizationDomain> = call {
    if (!settings.organizationDomainsEnabled) fail("Verified domains are turned off")
    val org = permitted(organizationId, MANAGE_DOMAINS)
    val domain = name.trim().lowercase()
    if (!DOMAIN.matches(domain)) fail("Enter a valid domain", "form_param_format_invalid")
    if (data.domains.values.any { it.name == domain }) fail("That domain is taken", "form_identifier_exists")
    domainSnap(DomainRec(id("orgdmn"), org.id, domain, false, EnrollmentMode.MANUAL_INVITATION).also { data.domains[it.id] = it })
  }

  fun deleteDomain(domainId: String): ClerkResult<OrganizationDomain> = call {
    val domain = permittedDomain(domainId)
    data.domains.remove(domain.id)
    domainSnap(domain)
  }

  fun sendDomainCode(domainId: String, affiliationEmailAddress: String): ClerkResult<OrganizationDomain> = call {
    val domain = permittedDomain(domainId)
    if (!EMAIL.matches(affiliationEmailAddress) || !affiliationEmailAddress.lowercase().endsWith("@" + domain.name)) {
      fail("Enter an email address at ${domain.name}", "form_param_format_invalid")
    }
    domain.affiliationEmail = affiliationEmailAddress
    sendCode(affiliationEmailAddress)
    domainSnap(domain)
  }

  fun verifyDomainCode(domainId: String, code: String): ClerkResult<OrganizationDomain> = call {
    val domain = permittedDomain(domainId)
    checkCode(listOfNotNull(domain.affiliationEmail), code)
    domain.verified = true
    domainSnap(domain)
  }

  fun updateEnrollmentMode(domainId: String, mode: EnrollmentMode): ClerkResult<OrganizationDomain> = call {
    val domain = permittedDomain(domainId)
    if (!domain.verified) fail("Verify the domain first")
    if (mode !in settings.enrollmentModes) fail("That enrollment mode is turned off")
    domain.mode = mode
    domainSnap(domain)
  }

  // ---- internals ----

  private class ServiceError(message: String, val code: String?) : Exception(message)

  private fun fail(message: String, code: String? = null): Nothing = throw ServiceError(message, code)

  private val EMAIL = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")
  private val DOMAIN = Regex("([a-z0-9-]+\\.)+[a-z]{2,}")

  /** Runs one service call: on success the flows are published, on a service error it fails. */
  private fun <T> call(block: () -> T): ClerkResult<T> =
    synchronized(lock) {
      try {
        if (settings.outage) fail("The service is unavailable. Try again later.", "service_unavailable")
        ClerkResult.Success(block()).also { publish() }
      } catch (e: ServiceError) {
        ClerkResult.Failure(ClerkError(e.message, e.code))
      }
    }

  /** Runs a seeding step: a service error there is the seeder's mistake and is thrown. */
  private fun <T> seed(block: () -> T): T =
    when (val result = call(block)) {
      is ClerkResult.Success -> result.value
      is ClerkResult.Failure -> error("Stand-in seeding failed: ${result.error?.message}")
    }

  private fun publish() {
    val active = data.activeSession()
    sessionState.value = active?.let { data.sessionSnap(it) }
    userState.value = sessionState.value?.user
    sessionsState.value = data.clientSessions().map { data.sessionSnap(it) }
    logoUrlState.value = active?.organizationId?.let { data.orgs[it]?.imageUrl }
  }

  private fun id(prefix: String) = "${prefix}_${++nextId}"

  private fun now(): Long = maxOf(System.currentTimeMillis(), lastTime + 1).also { lastTime = it }

  private fun user(id: String) = data.users[id] ?: fail("User not found")

  private fun org(id: String) = data.orgs[id] ?: fail("Organization not found")

  private fun signUp(id: String) = data.signUps[id]?.takeIf { it.status != SignUp.Status.COMPLETE } ?: fail("Sign-up not found")

  /** The signed-in user of this client's active session. */
  private fun actor(): UserRec = data.activeSession()?.let { data.users[it.userId] } ?: fail("You need to be signed in", "not_signed_in")

  /** The signed-in user, who must be [userId]. */
  private fun self(userId: String): UserRec = actor().takeIf { it.id == userId } ?: fail("User not found")

  /** The organization, when the signed-in user's role there has [permission]. */
  private fun permitted(organizationId: String, permission: String): OrgRec {
    val org = org(organizationId)
    val role = data.membershipOf(org.id, actor().id)?.role
    if (role == null || permission !in settings.rolePermissions[role].orEmpty()) fail("You don't have permission to do this", "not_allowed")
    return org
  }

  /** The organization, when the signed-in user is a member. */
  private fun member(organizationId: String): OrgRec =
    org(organizationId).also { if (data.membershipOf(it.id, actor().id) == null) fail("You aren't a member of this organization", "not_allowed") }

  private fun permittedDomain(domainId: String): DomainRec =
    (data.domains[domainId] ?: fail("Domain not found")).also { permitted(it.orgId, MANAGE_DOMAINS) }

  private fun newUser(email: String?, password: String?, firstName: String?, lastName: String?, username: String?, phone: String?): UserRec {
    if (email != null && data.userByEmail(email) != null) fail("That email address is taken. Please try another.", "form_identifier_exists")
    val user = UserRec(id("user"), firstName, lastName, username, password)
    email?.let { EmailRec(id("idn"), it, verified = true).also { e -> user.emails += e; user.primaryEmailId = e.id } }
    phone?.let { user.phones += PhoneRec(id("idn"), it, verified = true) }
    data.users[user.id] = user
    return user
  }

  private fun newSession(user: UserRec, onClient: Boolean, device: String = "Android app"): SessionRec {
    val session = SessionRec(id("sess"), user.id, now(), onClient, device)
    data.sessions[session.id] = session
    if (onClient) data.activeSessionId = session.id
    return session
  }

  private fun newOrg(name: String, slug: String?): OrgRec {
    if (name.isBlank()) fail("Enter a name", "form_param_missing")
    val finalSlug = slug?.takeIf { it.isNotBlank() } ?: name.lowercase().replace(Regex("[^a-z0-9]+"), "-").trim('-')
    if (data.orgs.values.any { it.slug == finalSlug }) fail("That slug is taken", "form_identifier_exists")
    return OrgRec(id("org"), name.trim(), finalSlug).also { data.orgs[it.id] = it }
  }

  private fun addMembership(orgId: String, userId: String, role: String): MembershipRec {
    if (data.membershipOf(orgId, userId) != null) fail("Already a member", "already_a_member")
    return MembershipRec(id("orgmem"), orgId, userId, role).also { data.memberships[it.id] = it }
  }

  private fun newSignIn(user: UserRec, identifier: String, status: SignIn.Status): SignInRec {
    val signIn = SignInRec(id("sia"), user.id, identifier, status)
    data.signIns[signIn.id] = signIn
    data.signInId = signIn.id
    return signIn
  }

  /** After a first factor: on to the second factor when the user has one, else complete. */
  private fun advanceSignIn(signIn: SignInRec, viaPassword: Boolean = false) {
    val user = user(signIn.userId)
    if (user.hasSecondFactor || (viaPassword && settings.clientTrust)) {
      signIn.status = if (user.hasSecondFactor) SignIn.Status.NEEDS_SECOND_FACTOR else SignIn.Status.NEEDS_CLIENT_TRUST
      eventFlow.tryEmit(AuthEvent.SignInStarted(signInSnap(signIn)))
    } else {
      completeSignIn(signIn)
    }
  }

  private fun completeSignIn(signIn: SignInRec, strategy: String = "identifier") {
    signIn.status = SignIn.Status.COMPLETE
    data.lastStrategy = strategy
    newSession(user(signIn.userId), onClient = true)
    publish()
    eventFlow.tryEmit(AuthEvent.SignInCompleted(signInSnap(signIn)))
  }

  /** Completes the sign-up once every identifier it gave is verified. */
  private fun advanceSignUp(signUp: SignUpRec) {
    if (signUpSnap(signUp).let { it.missingFields.isNotEmpty() || it.unverifiedFields.isNotEmpty() }) {
      eventFlow.tryEmit(AuthEvent.SignUpStarted(signUpSnap(signUp)))
      return
    }
    newSession(newUser(signUp.email, signUp.password, signUp.firstName, signUp.lastName, signUp.username, signUp.phone), onClient = true)
    signUp.status = SignUp.Status.COMPLETE
    publish()
    eventFlow.tryEmit(AuthEvent.SignUpCompleted(signUpSnap(signUp)))
  }

  /** Sends a new code (or link token) to [address] and returns it. */
  private fun sendCode(address: String, link: Boolean = false): String {
    val code = if (link) List(16) { "%02x".format(random.nextInt(256)) }.joinToString("") else "%06d".format(random.nextInt(1_000_000))
    data.outbox += SentCode(address, code)
    return code
  }

  /** Fails unless [code] is the last code sent to one of [addresses]; a code works once. */
  private fun checkCode(addresses: List<String>, code: String) {
    val sent = data.outbox.lastOrNull { it.address in addresses }
    if (sent == null || sent.code != code) fail("Incorrect code", "form_code_incorrect")
    data.outbox.remove(sent)
  }

  private fun <T> page(items: List<T>, offset: Int, limit: Int) =
    ClerkPaginatedResponse(items.drop(offset).take(limit), items.size)

  private fun Data.activeSession() = activeSessionId?.let { sessions[it] }?.takeIf { it.active }

  private fun Data.clientSessions() = sessions.values.filter { it.onClient && it.active }

  /** When the active session has ended, the client's most recently active one takes its place. */
  private fun Data.replaceEndedActiveSession() {
    if (activeSession() == null) activeSessionId = clientSessions().maxByOrNull { it.lastActiveAt }?.id
  }

  private fun Data.membershipOf(orgId: String, userId: String) = memberships.values.firstOrNull { it.orgId == orgId && it.userId == userId }

  private fun Data.userByEmail(email: String) =
    users.values.firstOrNull { u -> u.emails.any { it.verified && it.address.equals(email, ignoreCase = true) } }

  private fun Data.clientSnap() =
    Client(signInId?.let { signIns[it] }?.let(::signInSnap), signUpId?.let { signUps[it] }?.let(::signUpSnap), lastStrategy)

  private fun Data.userSnap(u: UserRec) =
    User(
      u.id, u.firstName, u.lastName, u.username, u.imageUrl,
      u.emails.map { EmailAddress(it.id, it.address, it.verified) }, u.primaryEmailId,
      memberships.values.filter { it.userId == u.id }.map { membershipSnap(it) },
      u.phones.map { PhoneNumber(it.id, it.number, it.verified, it.id == u.mfaPhoneId) }, u.totpSecret != null,
      u.backupCodes.isNotEmpty(), u.externalAccounts.toList(),
    )

  private fun roleName(role: String) = role.substringAfter(":").replaceFirstChar(Char::uppercase)

  private fun Data.membershipSnap(m: MembershipRec) =
    OrganizationMembership(m.id, orgSnap(orgs.getValue(m.orgId)), m.role, settings.rolePermissions[m.role].orEmpty(), publicUser(m.userId), roleName(m.role))

  private fun Data.publicUser(userId: String) =
    users[userId]?.let { u -> PublicUserData(u.id, u.emails.firstOrNull { it.id == u.primaryEmailId }?.address ?: u.username, u.firstName, u.lastName) }

  private fun Data.sessionSnap(s: SessionRec): Session {
    val user = users[s.userId]
    val tasks = buildList {
      if (user?.passwordResetRequired == true) add(SessionTaskKey.RESET_PASSWORD)
      if (settings.forceMfa && user?.hasSecondFactor == false) add(SessionTaskKey.SETUP_MFA)
      if (settings.forceOrganizationSelection && s.organizationId == null) {
        add(if (memberships.values.any { it.userId == s.userId }) SessionTaskKey.CHOOSE_ORGANIZATION else SessionTaskKey.CREATE_ORGANIZATION)
      }
    }
    return Session(s.id, user?.let { userSnap(it) }, s.lastActiveAt, s.organizationId, Session.PublicUserData(publicUser(s.userId)?.identifier), tasks, s.device)
  }

  private fun orgSnap(o: OrgRec) = Organization(o.id, o.name, o.slug, o.imageUrl)

  private fun publicOrg(orgId: String) = data.orgs.getValue(orgId).let { PublicOrganizationData(it.id, it.name, it.imageUrl) }

  private fun invitationSnap(i: InvitationRec) = OrganizationInvitation(i.id, i.email, i.role, i.status)

  private fun requestSnap(r: RequestRec) = OrganizationMembershipRequest(r.id, r.status, data.publicUser(r.userId))

  private fun suggestionSnap(s: SuggestionRec) = OrganizationSuggestion(s.id, publicOrg(s.orgId), s.status)

  private fun domainSnap(d: DomainRec) = OrganizationDomain(d.id, d.name, d.verified, d.affiliationEmail, d.mode)

  private fun signInSnap(s: SignInRec): SignIn {
    val user = data.users[s.userId]
    val emails = user?.emails.orEmpty().map { Factor("email_code", it.address) }
    val phones = user?.phones.orEmpty().map { Factor("phone_code", it.number) }
    val resets = emails.map { Factor("reset_password_email_code", it.safeIdentifier) } + phones.map { Factor("reset_password_phone_code", it.safeIdentifier) }
    val passkey = Factor("passkey").takeIf { user?.emails.orEmpty().any { it.address == settings.devicePasskeyEmail } }
    val links = emails.map { Factor("email_link", it.safeIdentifier) }.takeIf { settings.emailLinkEnabled }.orEmpty()
    val first = listOfNotNull(Factor("password").takeIf { user?.password != null }, passkey) + emails.sortedByDescending { it.safeIdentifier == s.identifier } + links + phones + resets
    val second =
      if (s.status == SignIn.Status.NEEDS_CLIENT_TRUST) {
        emails.take(1)
      } else {
        listOfNotNull(Factor("totp").takeIf { user?.totpSecret != null }) + phones.filter { p -> user?.phones?.any { it.id == user.mfaPhoneId && it.number == p.safeIdentifier } == true } +
          listOfNotNull(Factor("backup_code").takeIf { user?.backupCodes?.isNotEmpty() == true })
      }
    return SignIn(s.id, s.status, s.identifier, first, second)
  }

  private fun signUpSnap(s: SignUpRec): SignUp {
    val given = mapOf("email_address" to s.email, "phone_number" to s.phone, "password" to s.password, "username" to s.username, "first_name" to s.firstName, "last_name" to s.lastName)
    val identifier = listOf("email_address", "phone_number").filter { it in settings.identifiers }
    val required = settings.signUpRequiredFields + listOfNotNull(identifier.firstOrNull().takeIf { s.email == null && s.phone == null })
    val unverified = listOfNotNull("email_address".takeIf { s.email != null && !s.emailVerified }, "phone_number".takeIf { s.phone != null && !s.phoneVerified })
    return SignUp(s.id, s.status, s.email, s.phone, required.filter { given[it] == null }, unverified)
  }
}
