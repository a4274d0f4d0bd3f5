// Stand-in for the client library's session.
package com.dradalin.api.session

import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.standin.StandInService
import com.dradalin.api.user.User

/** What a session must do before it is fully signed in. */
enum class SessionTaskKey {
  SETUP_MFA,
  CHOOSE_ORGANIZATION,
  CREATE_ORGANIZATION,
  RESET_PASSWORD,
}

/** A signed-in session, as the service last returned it. */
data class Session(
  val id: String,
  val user: User?,
  val lastActiveAt: Long,
  val lastActiveOrganizationId: String?,
  val publicUserData: PublicUserData?,
  val tasks: List<SessionTaskKey>,
  /** The device the session is on, such as "Pixel 8 · Chrome". */
  val device: String? = null,
) {
  /** What others may see of the session's user. */
  data class PublicUserData(val identifier: String?)
}

/** True while the session must set up a second factor before it can be used. */
val Session.requiresForcedMfa: Boolean
  get() = SessionTaskKey.SETUP_MFA in tasks

/** Ends the session, on whichever device it is. */
suspend fun Session.revoke(): ClerkResult<Session> = StandInService.revokeSession(id)
