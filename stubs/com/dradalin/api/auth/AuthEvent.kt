// Stand-in for the client library's auth events.
package com.dradalin.api.auth

import com.dradalin.api.signin.SignIn
import com.dradalin.api.signup.SignUp

/** What the client reports as a sign-in or sign-up moves on. */
sealed interface AuthEvent {
  data class SignInStarted(val signIn: SignIn) : AuthEvent

  data class SignInCompleted(val signIn: SignIn) : AuthEvent

  data class SignUpStarted(val signUp: SignUp) : AuthEvent

  data class SignUpCompleted(val signUp: SignUp) : AuthEvent
}
