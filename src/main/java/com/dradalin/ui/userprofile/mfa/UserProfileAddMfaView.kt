/*
 * Draws the step that adds a second factor, with one body for SMS and one for an authenticator
 * app, and reports every outcome through AddMfaCallbacks instead of navigating itself. The SMS
 * body reserves one of the user's verified numbers for second-factor use, then hands on either
 * backup codes or a return to the chooser. The authenticator body asks for a TOTP secret on entry,
 * shows it and passes Mode.Totp on for verification. Errors from the SMS body appear below both
 * bodies, above the Cancel button they share.
 */
package com.dradalin.ui.userprofile.mfa

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.dradalin.api.Clerk
import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.network.serialization.getErrorMessage
import com.dradalin.api.phonenumber.setReservedForSecondFactor
import com.dradalin.api.user.createTotp
import com.dradalin.ui.R
import com.dradalin.ui.core.button.standard.ClerkButton
import com.dradalin.ui.core.dimens.verticalPadding
import com.dradalin.ui.theme.ClerkMaterialTheme
import com.dradalin.ui.userprofile.common.UserProfileButtonRow
import com.dradalin.ui.userprofile.verify.Mode
import kotlinx.coroutines.launch

/** The second factor being added. */
enum class ViewType {
  /**
   * These constant names are used in navigation: destinations carry them as strings and turn them
   * back with valueOf.
   */
  Sms,
  AuthenticatorApp,
}

/** Where adding a second factor goes next. */
class AddMfaCallbacks(
  val onNavigateToChooseMethod: () -> Unit,
  val onBackupCodesGenerated: (List<String>) -> Unit,
  val onChooseMethodDismissed: (String) -> Unit,
  val onNavigateToAddPhoneNumber: () -> Unit,
  val onVerifyModeSelected: (Mode) -> Unit,
)

/**
 * SMS: one of the user's verified numbers becomes the second factor (or a new one is added).
 * Authenticator app: shows the secret the service made, then asks for a code from the app.
 */
@Composable
fun UserProfileAddMfaView(initialViewType: ViewType, callbacks: AddMfaCallbacks) {
  val user by Clerk.userFlow.collectAsStateWithLifecycle()
  var error by remember { mutableStateOf<String?>(null) }
  val scope = rememberCoroutineScope()
  Column(Modifier.fillMaxWidth()) {
    // Only the given type's body is drawn, and nothing on this screen switches to the other.
    when (initialViewType) {
      ViewType.Sms -> {
        Text(stringResource(R.string.choose_sms_number), color = ClerkMaterialTheme.colors.foreground)
        // Unverified numbers are left out; with no user or no verified number only the Add row
        // appears.
        user?.phoneNumbers.orEmpty().filter { it.verified }.forEach { phone ->
          UserProfileButtonRow(text = phone.phoneNumber, onClick = {
            scope.launch {
              // A non-null value goes to onBackupCodesGenerated; a null one leads to
              // onNavigateToChooseMethod, since let returns Unit whenever it runs.
              when (val result = phone.setReservedForSecondFactor()) {
                is ClerkResult.Success -> result.value?.let(callbacks.onBackupCodesGenerated) ?: callbacks.onNavigateToChooseMethod()
                is ClerkResult.Failure -> error = result.getErrorMessage()
              }
            }
          })
        }
        UserProfileButtonRow(text = stringResource(R.string.add_phone_number), onClick = callbacks.onNavigateToAddPhoneNumber)
      }
      ViewType.AuthenticatorApp -> {
        // Remembered inside this branch, so it starts out null each time the authenticator body
        // enters the composition.
        var secret by remember { mutableStateOf<String?>(null) }
        // Keyed on Unit, so it runs once while the body stays composed and recomposition does not
        // request a new secret.
        LaunchedEffect(Unit) {
          when (val result = Clerk.user?.createTotp()) {
            is ClerkResult.Success -> secret = result.value
            is ClerkResult.Failure -> callbacks.onChooseMethodDismissed(result.getErrorMessage())
            // With no user nothing happens: the secret stays null and Continue stays disabled.
            null -> Unit
          }
        }
        Text(stringResource(R.string.add_secret_to_app), color = ClerkMaterialTheme.colors.foreground)
        secret?.let { Text(it, Modifier.padding(vertical = verticalPadding), color = ClerkMaterialTheme.colors.foreground, style = ClerkMaterialTheme.typography.titleMedium) }
        // Enabled only once a secret has arrived.
        ClerkButton(
          text = stringResource(R.string.continue_text),
          onClick = { callbacks.onVerifyModeSelected(Mode.Totp) },
          modifier = Modifier.fillMaxWidth(),
          enabled = secret != null,
        )
      }
    }
    // Only the SMS body sets this error; the authenticator body reports failure through
    // onChooseMethodDismissed instead.
    error?.let { Text(it, color = ClerkMaterialTheme.colors.danger) }
    // Cancel uses onNavigateToChooseMethod, the same callback that an SMS success without codes
    // calls.
    TextButton(onClick = callbacks.onNavigateToChooseMethod) { Text(stringResource(R.string.cancel)) }
  }
}
