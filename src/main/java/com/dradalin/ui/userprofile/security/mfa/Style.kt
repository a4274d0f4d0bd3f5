package com.dradalin.ui.userprofile.security.mfa

import androidx.compose.runtime.Stable
import com.dradalin.api.phonenumber.PhoneNumber

/**
 * The kinds of MFA method a row can display.
 */
@Stable
internal sealed interface Style {
    /**
     * A data class representing the SMS verification method.
     */
    data class Sms(val phoneNumber: PhoneNumber) : Style

    /**
     * A data object representing the backup codes verification method.
     */
    data object BackupCodes : Style

    /**
     * A data object representing the authenticator app verification method.
     */
    data object AuthenticatorApp : Style
}
