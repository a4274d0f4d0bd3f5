// Stand-in for the client library's OAuth types.
package com.dradalin.api.sso

import com.dradalin.api.signin.SignIn
import com.dradalin.api.signup.SignUp

enum class OAuthProvider {
  GOOGLE,
  GITHUB,
  APPLE,
  MICROSOFT,
}

/** Whether an OAuth redirect ended in a sign-in or a sign-up. */
enum class ResultType {
  SIGN_IN,
  SIGN_UP,
  UNKNOWN,
}

/** The outcome of an OAuth redirect. */
data class OAuthResult(val resultType: ResultType, val signIn: SignIn? = null, val signUp: SignUp? = null)
