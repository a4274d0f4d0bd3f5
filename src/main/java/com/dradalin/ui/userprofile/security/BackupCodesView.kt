/*
 * Shows freshly made backup codes under an intro that names the second factor just turned on,
 * followed by a Done button that calls onDone. MfaType only chooses which method name goes into
 * that intro.
 */
package com.dradalin.ui.userprofile.security

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.dradalin.ui.R
import com.dradalin.ui.core.button.standard.ClerkButton
import com.dradalin.ui.core.dimens.verticalPadding
import com.dradalin.ui.theme.ClerkMaterialTheme
import kotlinx.collections.immutable.ImmutableList

/** The second factor a set-up just turned on. */
enum class MfaType {
  PhoneCode,
  AuthenticatorApp,
}

/** New backup codes to keep, then Done. */
@Composable
fun BackupCodesView(backupCodes: ImmutableList<String>, mfaType: MfaType, onDone: () -> Unit) {
  Column(Modifier.fillMaxWidth()) {
    // PhoneCode picks the SMS label; AuthenticatorApp, the only other value, picks the
    // authenticator label.
    val method = stringResource(if (mfaType == MfaType.PhoneCode) R.string.sms_code else R.string.authenticator_application)
    // The method name fills the format argument of backup_codes_intro.
    Text(stringResource(R.string.backup_codes_intro, method), color = ClerkMaterialTheme.colors.foreground)
    // One Text per code, in list order, with half the vertical padding above each; an empty list
    // shows only the intro and Done.
    backupCodes.forEach { Text(it, Modifier.padding(top = verticalPadding / 2), color = ClerkMaterialTheme.colors.foreground, style = ClerkMaterialTheme.typography.bodyLarge) }
    ClerkButton(text = stringResource(R.string.done), onClick = onDone, modifier = Modifier.fillMaxWidth().padding(vertical = verticalPadding))
  }
}
