/*
 * Maps each Mode case to the VerifyBottomSheetMode case of the same name, carrying the same email
 * address or phone number.
 */
package com.dradalin.ui.userprofile.security

import com.dradalin.ui.userprofile.verify.Mode
import com.dradalin.ui.userprofile.verify.VerifyBottomSheetMode

/** The sheet mode that verifies this. */
fun Mode.toVerifyMode(): VerifyBottomSheetMode =
  when (this) {
    is Mode.Email -> VerifyBottomSheetMode.Email(emailAddress)
    is Mode.Phone -> VerifyBottomSheetMode.Phone(phoneNumber)
    // The when is exhaustive, so a new Mode case will not compile until it is mapped here.
    Mode.Totp -> VerifyBottomSheetMode.Totp
  }
