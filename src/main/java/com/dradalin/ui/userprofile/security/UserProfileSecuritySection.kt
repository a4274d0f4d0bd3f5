/*
 * Builds the security part of the profile from the user flow. It lists each second factor that is
 * on as a row whose menu removes it, or regenerates backup codes, and offers add buttons for
 * methods that are enabled but not yet set up. Devices, connected accounts and account deletion
 * follow in that order. Results leave through the callbacks: new codes to onBackupCodes, failures
 * to onError, and add requests to onAddMfa.
 */
package com.dradalin.ui.userprofile.security

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.dradalin.api.Clerk
import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.phonenumber.setReservedForSecondFactor
import com.dradalin.api.user.createBackupCodes
import com.dradalin.api.user.deleteTotp
import com.dradalin.ui.R
import com.dradalin.ui.core.dimens.horizontalPadding
import com.dradalin.ui.core.dimens.spacingSmall
import com.dradalin.ui.theme.ClerkMaterialTheme
import com.dradalin.ui.userprofile.common.UserProfileButtonRow
import com.dradalin.ui.userprofile.connectedaccount.UserProfileConnectedAccountsSection
import com.dradalin.ui.userprofile.mfa.ViewType
import com.dradalin.ui.userprofile.security.delete.UserProfileDeleteAccountSection
import com.dradalin.ui.userprofile.security.device.UserProfileDevicesSection
import com.dradalin.ui.userprofile.security.mfa.Style
import com.dradalin.ui.userprofile.security.mfa.UserProfileMfaRow
import kotlinx.coroutines.launch

/** Two-step verification (each method on, and adding one), devices, connected accounts and deleting the account. */
@Composable
internal fun UserProfileSecuritySection(
  onAddMfa: (ViewType) -> Unit,
  onBackupCodes: (List<String>) -> Unit,
  onDeleteAccount: () -> Unit,
  onError: (String) -> Unit,
) {
  // Recomposes whenever the user flow emits, so rows follow the user's latest factors.
  val user by Clerk.userFlow.collectAsStateWithLifecycle()
  // With no user the section renders nothing until the flow emits one.
  val current = user ?: return
  val scope = rememberCoroutineScope()
  Text(stringResource(R.string.two_step_verification).uppercase(), Modifier.padding(horizontal = horizontalPadding, vertical = spacingSmall), color = ClerkMaterialTheme.colors.mutedForeground, style = ClerkMaterialTheme.typography.bodySmall)
  // Only the first phone reserved for second factor is shown, and its presence decides whether Add
  // SMS code appears.
  val mfaPhone = current.phoneNumbers.firstOrNull { it.reservedForSecondFactor }
  // Removing calls setReservedForSecondFactor(false); its result is not read here.
  mfaPhone?.let { phone -> UserProfileMfaRow(Style.Sms(phone), currentState = true) { scope.launch { phone.setReservedForSecondFactor(false) } } }
  // Removal calls deleteTotp, whose result is not read here.
  if (current.totpEnabled) UserProfileMfaRow(Style.AuthenticatorApp, currentState = true) { scope.launch { current.deleteTotp() } }
  if (current.backupCodeEnabled) {
    // The row's action for backup codes regenerates them rather than removing.
    UserProfileMfaRow(Style.BackupCodes, currentState = true) {
      scope.launch {
        // Failure passes the error's message, or an empty string when the error is null.
        when (val result = current.createBackupCodes()) {
          is ClerkResult.Success -> onBackupCodes(result.value)
          is ClerkResult.Failure -> onError(result.error?.message.orEmpty())
        }
      }
    }
  }
  // Add SMS code shows only if SMS second factor is enabled in Clerk and no phone is reserved yet.
  if (Clerk.mfaPhoneCodeIsEnabled && mfaPhone == null) UserProfileButtonRow(stringResource(R.string.add_sms_code), { onAddMfa(ViewType.Sms) })
  // Add authenticator app shows only if the method is enabled in Clerk and TOTP is not already on.
  if (Clerk.mfaAuthenticatorAppIsEnabled && !current.totpEnabled) UserProfileButtonRow(stringResource(R.string.add_authenticator_app), { onAddMfa(ViewType.AuthenticatorApp) })
  // Device errors go to the same onError as the rest of the section.
  UserProfileDevicesSection(onError)
  UserProfileConnectedAccountsSection()
  UserProfileDeleteAccountSection(onDelete = onDeleteAccount)
}
