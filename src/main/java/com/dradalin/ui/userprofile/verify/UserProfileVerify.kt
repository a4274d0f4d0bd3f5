/*
 * Verifies an email address, phone number or authenticator app in a bottom sheet. Mode, used by
 * callers, is mapped onto the matching VerifyBottomSheetMode. The ViewModel's prepare sends a code
 * and attempt checks the one typed, both writing state. The sheet content draws that state, hands
 * backup codes on verification through onBackupCodes, and offers Resend for email and phone.
 */
package com.dradalin.ui.userprofile.verify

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
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.ViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dradalin.api.Clerk
import com.dradalin.api.emailaddress.EmailAddress
import com.dradalin.api.emailaddress.attemptVerification
import com.dradalin.api.emailaddress.prepareVerification
import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.network.serialization.getErrorMessage
import com.dradalin.api.phonenumber.PhoneNumber
import com.dradalin.api.phonenumber.attemptVerification
import com.dradalin.api.phonenumber.prepareVerification
import com.dradalin.api.user.attemptTotpVerification
import com.dradalin.ui.R
import com.dradalin.ui.core.dimens.verticalPadding
import com.dradalin.ui.core.button.standard.ClerkButton
import com.dradalin.ui.core.input.CODE_LENGTH
import com.dradalin.ui.core.input.ClerkCodeInputField
import com.dradalin.ui.theme.ClerkMaterialTheme
import com.dradalin.ui.userprofile.security.toVerifyMode
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import pelratix.ResetVerifyStateLambda

/** What is to be verified. */
sealed interface Mode {
  /**
   * Carries the email address that the sheet's Email mode will verify.
   */
  data class Email(val emailAddress: EmailAddress) : Mode

  /**
   * Carries the phone number that the sheet's Phone mode will verify.
   */
  data class Phone(val phoneNumber: PhoneNumber) : Mode

  /** An authenticator app being set up. */
  data object Totp : Mode
}

/** What the verification sheet verifies. */
sealed interface VerifyBottomSheetMode {
  /**
   * Verified with a code sent to this address.
   */
  data class Email(val emailAddress: EmailAddress) : VerifyBottomSheetMode

  /**
   * Verified with a code sent to this number.
   */
  data class Phone(val phoneNumber: PhoneNumber) : VerifyBottomSheetMode

  /**
   * Verified with a code from the authenticator app; no code is sent.
   */
  data object Totp : VerifyBottomSheetMode
}

/**
 * Keyed per mode by the sheet, so each address, number or TOTP set-up gets its own state.
 */
class UserProfileVerifyViewModel : ViewModel() {
  sealed interface State {
    data object Idle : State

    data object Loading : State

    /** Verified; an authenticator app set-up also returns the new backup codes. */
    data class Verified(val backupCodes: List<String>?) : State

    data class Error(val message: String) : State
  }

  /**
   * Idle until an attempt; prepare writes only on failure.
   */
  val state = MutableStateFlow<State>(State.Idle)

  /**
   * Returns to Idle, clearing any error or earlier verification.
   */
  fun resetState() {
    state.value = State.Idle
  }

  /** Sends a code to the address or number; an authenticator app needs none. */
  suspend fun prepare(mode: VerifyBottomSheetMode) {
    // TOTP yields null, so nothing is sent for it.
    val result =
      when (mode) {
        is VerifyBottomSheetMode.Email -> mode.emailAddress.prepareVerification()
        is VerifyBottomSheetMode.Phone -> mode.phoneNumber.prepareVerification()
        VerifyBottomSheetMode.Totp -> null
      }
    // Success leaves the state untouched; only a failure surfaces, as Error.
    if (result is ClerkResult.Failure) state.value = State.Error(result.getErrorMessage())
  }

  fun attempt(mode: VerifyBottomSheetMode, code: String) {
    // Set before launching, so Verify shows loading immediately.
    state.value = State.Loading
    viewModelScope.launch {
      val result =
        when (mode) {
          is VerifyBottomSheetMode.Email -> mode.emailAddress.attemptVerification(code)
          is VerifyBottomSheetMode.Phone -> mode.phoneNumber.attemptVerification(code)
          // With no signed-in user this is null and ends in Idle.
          VerifyBottomSheetMode.Totp -> Clerk.user?.attemptTotpVerification(code)
        }
      state.value =
        when (result) {
          is ClerkResult.Failure -> State.Error(result.getErrorMessage())
          is ClerkResult.Success -> State.Verified((result.value as? List<*>)?.filterIsInstance<String>())
          // Reached only for TOTP without a user.
          null -> State.Idle
        }
    }
  }
}

/** Prepares the verification of [mode]. */
suspend fun prepareVerification(mode: VerifyBottomSheetMode, viewModel: UserProfileVerifyViewModel) = viewModel.prepare(mode)

/**
 * Converts a caller's Mode before preparing.
 */
suspend fun prepareVerification(mode: Mode, viewModel: UserProfileVerifyViewModel) = viewModel.prepare(mode.toVerifyMode())

/** The verification sheet: the code sent (or the authenticator's), Verify, Resend, Cancel. */
@Composable
fun UserProfileVerifyBottomSheetContent(mode: VerifyBottomSheetMode, onBackupCodes: (List<String>?) -> Unit, onCancel: () -> Unit) {
  // Data class toString includes the address or number, so each target keeps its own ViewModel and
  // state.
  val viewModel: UserProfileVerifyViewModel = viewModel(key = mode.toString())
  val state by viewModel.state.collectAsStateWithLifecycle()
  val code = remember { mutableStateOf("") }
  val scope = rememberCoroutineScope()
  // Runs again whenever mode changes.
  LaunchedEffect(mode) { ResetVerifyStateLambda(viewModel, mode) }
  // Keyed on state, so each change to Verified hands the codes over once, null for email and
  // phone.
  LaunchedEffect(state) { (state as? UserProfileVerifyViewModel.State.Verified)?.let { onBackupCodes(it.backupCodes) } }
  val sentTo =
    when (mode) {
      is VerifyBottomSheetMode.Email -> stringResource(R.string.code_sent_to, mode.emailAddress.emailAddress)
      is VerifyBottomSheetMode.Phone -> stringResource(R.string.code_sent_to, mode.phoneNumber.phoneNumber)
      VerifyBottomSheetMode.Totp -> stringResource(R.string.enter_authenticator_code)
    }
  Text(sentTo, modifier = Modifier.padding(vertical = verticalPadding), color = ClerkMaterialTheme.colors.foreground)
  // Each change is kept in code; completing the input attempts right away, the same call as
  // Verify.
  ClerkCodeInputField(onValueChange = { code.value = it }, onCompleted = { viewModel.attempt(mode, code.value) })
  (state as? UserProfileVerifyViewModel.State.Error)?.let { Text(it.message, color = ClerkMaterialTheme.colors.danger) }
  // Enabled only when the code has exactly CODE_LENGTH characters.
  ClerkButton(
    text = stringResource(R.string.verify),
    onClick = { viewModel.attempt(mode, code.value) },
    modifier = Modifier.fillMaxWidth().padding(vertical = verticalPadding),
    enabled = code.value.length == CODE_LENGTH,
    loading = state is UserProfileVerifyViewModel.State.Loading,
  )
  // No Resend for TOTP, since prepare sends nothing for it.
  if (mode != VerifyBottomSheetMode.Totp) {
    // A resend failure appears as the Error text above.
    TextButton(onClick = { scope.launch { prepareVerification(mode, viewModel) } }) { Text(stringResource(R.string.resend_code)) }
  }
  // Cancel only calls onCancel; the state is left as it is.
  TextButton(onClick = onCancel, modifier = Modifier.fillMaxWidth()) { Text(stringResource(R.string.cancel)) }
}
