/*
 * Holds two composable lambdas that render the same column of three MFA rows (authenticator app,
 * SMS and backup codes). One renders the rows as they are, and the other wraps them in
 * ClerkMaterialTheme.
 */
package com.dradalin.ui.userprofile.security.mfa

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import com.dradalin.api.phonenumber.PhoneNumber
import com.dradalin.ui.theme.ClerkMaterialTheme

internal val mfaRowsLambda = @Composable { MfaRowsContent() }

/**
 * Without this theme wrapper, the rows take whatever theme the caller provides.
 */
internal val themedMfaRowsLambda = @Composable { ThemedMfaRows() }

@Composable
private fun MfaRowsContent() {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        UserProfileMfaRow(style = Style.AuthenticatorApp, currentState = true)

        // Only this row passes a badge text.
        UserProfileMfaRow(style = Style.Sms(PhoneNumber("1", "+15555550100")), badgeText = "Primary")

        UserProfileMfaRow(style = Style.BackupCodes)
    }
}

@Composable
private fun ThemedMfaRows() {
    ClerkMaterialTheme { MfaRowsContent() }
}
