package com.dradalin.ui.signin.code

import com.dradalin.api.log.ClerkLog
import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.network.serialization.getErrorMessage
import com.dradalin.api.signin.SignIn
import com.dradalin.api.signin.SignIn.AttemptFirstFactorParams
import com.dradalin.api.signin.SignIn.AttemptSecondFactorParams
import com.dradalin.api.signin.attemptFirstFactor
import com.dradalin.api.signin.attemptSecondFactor

/**
 * Handles attempt logic for all code-based verification flows.
 *
 * This class provides a unified interface for attempting code verification across different
 * factors:
 * - Email/Phone codes (first or second factor)
 * - TOTP (Time-based One-Time Password)
 * - Reset password codes
 *
 * All methods are internal and not exposed in the public API. The class is stateless, with all
 * necessary context passed as parameters to individual methods.
 */
internal class SignInAttemptHandler {
  /** Attempt verification with TOTP code. */
  internal suspend fun attemptForTotp(
    inProgressSignIn: SignIn,
    code: String,
    onSuccessCallback: suspend (SignIn) -> Unit,
    onErrorCallback: suspend (String) -> Unit,
  ) {
    // The code is passed on unchanged, so an empty or wrongly sized code is left to the attempt
    // call to reject. TOTP has only a second-factor form here, unlike the phone and email methods.
    val factor = AttemptSecondFactorParams.TOTP(code)
    // Exactly one of the two callbacks runs per call, and only after the attempt returns. The
    // success callback gets the SignIn from the result, not inProgressSignIn.
    when (val result = inProgressSignIn.attemptSecondFactor(factor)) {
      is ClerkResult.Success -> onSuccessCallback(result.value)
      is ClerkResult.Failure -> {
        // The failure is logged before the callback, so it is recorded even if onErrorCallback
        // throws or suspends for a long time.
        ClerkLog.e("Error attempting TOTP code: $result")
        // Only the message text reaches the caller, while the full result goes to the log.
        onErrorCallback(result.getErrorMessage())
      }
    }
  }

  /** Attempt verification for reset password with phone code. */
  internal suspend fun attemptResetForPhoneCode(
    inProgressSignIn: SignIn,
    code: String,
    onSuccessCallback: suspend (SignIn) -> Unit,
    onErrorCallback: suspend (String) -> Unit,
  ) {
    // Password reset codes always go through attemptFirstFactor and have no second-factor branch.
    val factor = AttemptFirstFactorParams.ResetPasswordPhoneCode(code)
    when (val result = inProgressSignIn.attemptFirstFactor(factor)) {
      is ClerkResult.Success -> onSuccessCallback(result.value)
      is ClerkResult.Failure -> {
        ClerkLog.e("Error attempting reset password phone code: $result")
        onErrorCallback(result.getErrorMessage())
      }
    }
  }

  /** Attempt verification for reset password with email code. */
  internal suspend fun attemptResetForEmailCode(
    inProgressSignIn: SignIn,
    code: String,
    onSuccessCallback: suspend (SignIn) -> Unit,
    onErrorCallback: suspend (String) -> Unit,
  ) {
    val factor = AttemptFirstFactorParams.ResetPasswordEmailCode(code)
    when (val result = inProgressSignIn.attemptFirstFactor(factor)) {
      is ClerkResult.Success -> onSuccessCallback(result.value)
      is ClerkResult.Failure -> {
        ClerkLog.e("Error attempting reset password email code: $result")
        onErrorCallback(result.getErrorMessage())
      }
    }
  }

  /**
   * Attempts phone code verification as either first or second factor authentication.
   *
   * Depending on [isSecondFactor], the code is attempted as a second factor or as a first factor.
   */
  internal suspend fun attemptFirstFactorPhoneCode(
    inProgressSignIn: SignIn,
    code: String,
    isSecondFactor: Boolean,
    onSuccessCallback: suspend (SignIn) -> Unit,
    onErrorCallback: suspend (String) -> Unit,
  ) {
    // isSecondFactor alone chooses between attemptSecondFactor and attemptFirstFactor, and the
    // same code string is sent either way.
    if (isSecondFactor) {
      val factor = AttemptSecondFactorParams.PhoneCode(code)
      when (val result = inProgressSignIn.attemptSecondFactor(factor)) {
        is ClerkResult.Success -> onSuccessCallback(result.value)
        is ClerkResult.Failure -> {
          ClerkLog.e("Error attempting phone code as second factor: $result")
          onErrorCallback(result.getErrorMessage())
        }
      }
    } else {
      val factor = AttemptFirstFactorParams.PhoneCode(code)
      when (val result = inProgressSignIn.attemptFirstFactor(factor)) {
        is ClerkResult.Success -> onSuccessCallback(result.value)
        is ClerkResult.Failure -> {
          ClerkLog.e("Error attempting phone code: $result")
          onErrorCallback(result.getErrorMessage())
        }
      }
    }
  }

  /** Attempt verification with email code as first or second factor. */
  internal suspend fun attemptEmailCode(
    inProgressSignIn: SignIn,
    code: String,
    isSecondFactor: Boolean,
    onSuccessCallback: suspend (SignIn) -> Unit,
    onErrorCallback: suspend (String) -> Unit,
  ) {
    // As with phone codes, isSecondFactor alone chooses the attempt call, and the code is sent as
    // given.
    if (isSecondFactor) {
      val secondFactor = AttemptSecondFactorParams.EmailCode(code)
      when (val result = inProgressSignIn.attemptSecondFactor(secondFactor)) {
        is ClerkResult.Success -> onSuccessCallback(result.value)
        is ClerkResult.Failure -> {
          ClerkLog.e("Error attempting email code as second factor: $result")
          onErrorCallback(result.getErrorMessage())
        }
      }
    } else {
      val firstFactor = AttemptFirstFactorParams.EmailCode(code)
      when (val result = inProgressSignIn.attemptFirstFactor(firstFactor)) {
        is ClerkResult.Success -> onSuccessCallback(result.value)
        is ClerkResult.Failure -> {
          ClerkLog.e("Error attempting email code: $result")
          onErrorCallback(result.getErrorMessage())
        }
      }
    }
  }
}
