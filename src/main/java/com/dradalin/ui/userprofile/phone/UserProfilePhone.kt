/*
 * Renders a screen for adding a phone number. The field edits local state, and Add launches a
 * coroutine that creates the number on the current user. On success the new number goes to
 * onVerifyRequested, wrapped as Mode.Phone. On failure its message is shown on the field, and the
 * loading flag is set around the call.
 */
package com.dradalin.ui.userprofile.phone

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.dradalin.api.Clerk
import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.network.serialization.getErrorMessage
import com.dradalin.api.user.createPhoneNumber
import com.dradalin.ui.R
import com.dradalin.ui.core.button.standard.ClerkButton
import com.dradalin.ui.core.dimens.verticalPadding
import com.dradalin.ui.core.input.ClerkPhoneNumberField
import com.dradalin.ui.core.scaffold.ClerkThemedProfileScaffold
import com.dradalin.ui.userprofile.verify.Mode
import kotlinx.coroutines.launch

/** Adds a phone number, then asks for it to be verified through [onVerifyRequested]. */
@Composable
fun UserProfileAddPhoneView(onVerifyRequested: (Mode.Phone) -> Unit, onBack: () -> Unit, modifier: Modifier = Modifier) {
  // Raw text as typed, spaces included; Add stays disabled while it is blank.
  var number by remember { mutableStateOf("") }
  // Null shows no error; only a failed create sets it.
  var error by remember { mutableStateOf<String?>(null) }
  var loading by remember { mutableStateOf(false) }
  val scope = rememberCoroutineScope()
  ClerkThemedProfileScaffold(title = stringResource(R.string.add_phone_number), modifier = modifier, onBack = onBack) {
    ClerkPhoneNumberField(phoneNumber = number, onValueChanged = { number = it }, error = error)
    ClerkButton(
      text = stringResource(R.string.add),
      onClick = {
        loading = true
        scope.launch {
          // Spaces are stripped before sending, e.g. "+1 555 0100" becomes "+15550100"; with no
          // signed-in user the ?. call yields null.
          when (val result = Clerk.user?.createPhoneNumber(number.replace(" ", ""))) {
            is ClerkResult.Success -> onVerifyRequested(Mode.Phone(result.value))
            is ClerkResult.Failure -> error = result.getErrorMessage()
            // With no user nothing is sent, and only the loading flag is cleared below.
            null -> Unit
          }
          // Runs after every branch, so the button leaves its loading state whether the call
          // succeeded, failed or was skipped.
          loading = false
        }
      },
      modifier = Modifier.fillMaxWidth().padding(vertical = verticalPadding),
      enabled = number.isNotBlank(),
      loading = loading,
    )
  }
}
