/*
 * Signs out the session with the given id; no UI state is updated here.
 */
package app.session.actions

import com.dradalin.api.Clerk

public suspend fun SignOutSessionAction(sessionId: String) {
  Clerk.auth.signOut(sessionId)
}
