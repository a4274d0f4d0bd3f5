/*
 * Groups string constants for reset-password strategies and factor strategies in one shared place.
 */
package com.dradalin.ui.core.common

/**
 * Declared as an object, so callers read StrategyKeys.PASSWORD without creating an instance.
 */
object StrategyKeys {
    // Reset Password Strategies
    const val RESET_PASSWORD_EMAIL_CODE = "reset_password_email_code"
    const val RESET_PASSWORD_PHONE_CODE = "reset_password_phone_code"

    // Factor Strategies
    const val PASSKEY = "passkey"
    const val PASSWORD = "password"
    const val PHONE_CODE = "phone_code"
    const val EMAIL_CODE = "email_code"
    const val EMAIL_LINK = "email_link"
    const val TOTP = "totp"
    const val BACKUP_CODE = "backup_code"
}
