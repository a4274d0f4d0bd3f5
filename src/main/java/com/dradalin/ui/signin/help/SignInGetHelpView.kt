package com.dradalin.ui.signin.help

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.dradalin.ui.R
import com.dradalin.ui.core.scaffold.ClerkThemedAuthScaffold
import com.dradalin.ui.theme.ClerkMaterialTheme

/** How to get help when no way to sign in works; a back action when [onBack] is given. */
@Composable
fun SignInGetHelpView(modifier: Modifier = Modifier, onBack: (() -> Unit)? = null) {
  ClerkThemedAuthScaffold(title = stringResource(R.string.get_help), modifier = modifier, hasBackButton = onBack != null, onBackPressed = onBack ?: {}) {
    Text(stringResource(R.string.get_help_text), color = ClerkMaterialTheme.colors.mutedForeground)
  }
}
