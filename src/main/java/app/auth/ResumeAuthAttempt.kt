package app.auth

import androidx.navigation3.runtime.NavBackStack
import androidx.navigation3.runtime.NavKey
import com.dradalin.api.Clerk
import com.dradalin.ui.auth.AuthState
import com.dradalin.ui.auth.resumeInProgressAuthAttempt

// Continues an in-progress sign-in or sign-up from the current top of the
// back stack, using the attempts cached on Clerk.auth.
internal class ResumeAuthAttempt(
  private val authState: AuthState,
  private val backStack: NavBackStack<NavKey>,
  private val onResumeComplete: () -> Unit,
) : suspend () -> Unit {
  override suspend fun invoke() {
    // Passes the top of the back stack, or null when it is empty, with whatever attempts
    // Clerk.auth holds at call time.
    resumeInProgressAuthAttempt(
      authState = authState,
      currentScreen = backStack.lastOrNull(),
      cachedSignIn = Clerk.auth.currentSignIn,
      cachedSignUp = Clerk.auth.currentSignUp,
      onResumeComplete = onResumeComplete,
    )
  }
}
