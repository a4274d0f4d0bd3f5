package com.dradalin.ui.signup.emaillink

import androidx.compose.runtime.Composable

// Sample content showing the email link screen for a placeholder address.
internal val previewContent: @Composable () -> Unit = {
    SignUpEmailLinkView(email = "user@mail.example", onBackClick = {})
}
