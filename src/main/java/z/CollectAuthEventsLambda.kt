package z

import com.dradalin.api.Clerk
import com.dradalin.api.signin.SignIn
import com.dradalin.api.auth.AuthEvent
import com.dradalin.ui.auth.AuthenticationViewState
import com.dradalin.ui.signin.emaillink.SignInFactorOneEmailLinkViewModel

import kotlinx.coroutines.flow.collectLatest

/**
 * Collects [AuthEvent] sign-in events and updates the screen [AuthenticationViewState]
 * accordingly.
 *
 * Handles:
 * - [AuthEvent.SignInCompleted] → [AuthenticationViewState.Success.SignIn] with the event's sign-in.
 * - [AuthEvent.SignInStarted] with [SignIn.Status.NEEDS_SECOND_FACTOR] → also
 *   [AuthenticationViewState.Success.SignIn] with the event's sign-in.
 */
internal class CollectAuthEventsLambda(private val viewModel: SignInFactorOneEmailLinkViewModel) :
  suspend () -> Unit {
  override suspend fun invoke() {
    // Suspends until the flow ends or the coroutine is cancelled. collectLatest cancels handling
    // of an event when a newer one arrives.
    Clerk.auth.events.collectLatest { event ->
      when {
        event is AuthEvent.SignInCompleted ->
          viewModel.state.value = AuthenticationViewState.Success.SignIn(event.signIn)
        // Any other event, or a started sign-in with another status, leaves the state unchanged.
        event is AuthEvent.SignInStarted &&
          event.signIn.status == SignIn.Status.NEEDS_SECOND_FACTOR ->
          viewModel.state.value = AuthenticationViewState.Success.SignIn(event.signIn)
      }
    }
  }
}
