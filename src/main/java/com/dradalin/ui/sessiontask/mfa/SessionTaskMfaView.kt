/*
 * Runs a forced-MFA set-up task as a small state machine. One remembered step value chooses which
 * screen SessionTaskMfaFlowContent draws. The callbacks of every screen replace that value through
 * onStepChange, using the private helpers at the end of the file. From choosing a method, the flow
 * goes to adding MFA, optionally to adding a phone number, then to verifying and to showing backup
 * codes, and the exits from those screens lead back to choosing a method. An effect keyed on the
 * session's forced-MFA flag and the current step reports completion only when the flag is false
 * and the flow is back at its start.
 */
package com.dradalin.ui.sessiontask.mfa

import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.dradalin.api.Clerk
import com.dradalin.api.session.requiresForcedMfa
import com.dradalin.ui.R
import com.dradalin.ui.core.button.standard.ClerkButton
import com.dradalin.ui.core.button.standard.ClerkButtonConfiguration
import com.dradalin.ui.core.button.standard.ClerkButtonDefaults
import com.dradalin.ui.core.dimens.topPadding
import com.dradalin.ui.core.scaffold.ClerkThemedAuthScaffold
import com.dradalin.ui.core.spacers.Spacers
import com.dradalin.ui.signin.help.SignInGetHelpView
import com.dradalin.ui.theme.ClerkMaterialTheme
import com.dradalin.ui.userprofile.mfa.AddMfaCallbacks
import com.dradalin.ui.userprofile.mfa.UserProfileAddMfaView
import com.dradalin.ui.userprofile.mfa.ViewType
import com.dradalin.ui.userprofile.phone.UserProfileAddPhoneView
import com.dradalin.ui.userprofile.security.BackupCodesView
import com.dradalin.ui.userprofile.security.MfaType
import com.dradalin.ui.userprofile.security.toVerifyMode
import com.dradalin.ui.userprofile.verify.Mode
import com.dradalin.ui.userprofile.verify.UserProfileVerifyBottomSheetContent
import com.dradalin.ui.userprofile.verify.VerifyBottomSheetMode

import theming.paletteBackground

import kotlinx.collections.immutable.toImmutableList

import flowstep.SessionTaskFlowStep

/**
 * Displays the UI for setting up multi-factor authentication for the current session.
 *
 * Available MFA methods are taken from [Clerk.mfaPhoneCodeIsEnabled] and
 * [Clerk.mfaAuthenticatorAppIsEnabled]; if neither is enabled, a help view is shown instead.
 *
 * @param modifier Modifier for styling and layout adjustments.
 * @param onSessionTaskResolved Called when the session no longer requires forced MFA, once any new
 *   backup codes have been seen (Done).
 */
@Composable
public fun SessionTaskMfaView(
  modifier: Modifier = Modifier,
  onSessionTaskResolved: () -> Unit,
) {
  val sessionState = Clerk.sessionFlow.collectAsStateWithLifecycle()
  // This is null when there is no session, and the effect below tests for false, so a missing
  // session never counts as resolved.
  val requiresForcedMfa = sessionState.value?.requiresForcedMfa
  // Held with remember, so the step survives recomposition but starts again at ChooseMethod
  // whenever this composable re-enters the composition.
  val flowStep = remember {
    mutableStateOf<SessionTaskFlowStep>(FlowStep.ChooseMethod)
  }
  // Notify the caller once forced MFA is no longer required for the session and the flow is back at
  // its start, so backup codes made by the set-up stay on screen until Done.
  LaunchedEffect(requiresForcedMfa, flowStep.value) {
    // Reads sessionState.value afresh instead of the captured key, so it uses the session current
    // when the effect runs. If set-up finishes while backup codes are shown, Done changes the step
    // key to ChooseMethod and reruns this check.
    if (sessionState.value?.requiresForcedMfa == false && flowStep.value == FlowStep.ChooseMethod) {
      onSessionTaskResolved()
    }
  }

  // This sits after the effect is registered, so the resolution check stays active even while the
  // help view is shown.
  if (!Clerk.mfaPhoneCodeIsEnabled && !Clerk.mfaAuthenticatorAppIsEnabled) {
    SignInGetHelpView(modifier = modifier)
    return
  }

  ClerkMaterialTheme {
    // The caller's modifier is appended after the full-size palette background.
    SessionTaskMfaFlowContent(
      step = flowStep.value,
      modifier = ClerkMaterialTheme.colors.palette
        .paletteBackground(Modifier.fillMaxSize())
        .then(modifier),
      onStepChange = { step -> flowStep.value = step },
    )
  }
}

/**
 * Stateless: it draws the screen for the given step and sends every step change back through
 * onStepChange, leaving storage of the step to the caller.
 */
@Composable
internal fun SessionTaskMfaFlowContent(
  step: SessionTaskFlowStep,
  modifier: Modifier = Modifier,
  onStepChange: (SessionTaskFlowStep) -> Unit,
) {
  // Only ChooseMethod receives the modifier directly in its scaffold. Every other step is wrapped
  // in a full-size box padded below the status bar.
  when (step) {
    FlowStep.ChooseMethod -> {
      ChooseMethodStep(
        modifier = modifier,
        onStepChange = onStepChange,
      )
    }
    is FlowStep.AddMfa -> {
      SessionTaskMfaStepContainer(modifier = modifier) {
        AddMfaStep(type = step.type, onStepChange = onStepChange)
      }
    }
    FlowStep.AddPhoneNumber -> {
      SessionTaskMfaStepContainer(modifier = modifier) {
        AddPhoneNumberStep(onStepChange = onStepChange)
      }
    }
    is FlowStep.Verify -> {
      SessionTaskMfaStepContainer(modifier = modifier) {
        VerifyStep(mode = step.mode, onStepChange = onStepChange)
      }
    }
    is FlowStep.BackupCodes -> {
      SessionTaskMfaStepContainer(modifier = modifier) {
        // The whole step is passed so that BackupCodesStep gets both the codes and their MFA type.
        BackupCodesStep(backupCodes = step, onStepChange = onStepChange)
      }
    }
  }
}

@Composable
private fun SessionTaskMfaStepContainer(
  modifier: Modifier = Modifier,
  content: @Composable () -> Unit,
) {
  // Status bar padding comes before topPadding, so content starts topPadding below the status bar
  // inset.
  Box(
    modifier = modifier
      .fillMaxSize()
      .statusBarsPadding()
      .padding(top = topPadding),
    contentAlignment = Alignment.TopStart,
  ) {
    content()
  }
}

@Composable
private fun ChooseMethodStep(
  modifier: Modifier = Modifier,
  onStepChange: (SessionTaskFlowStep) -> Unit,
) {
  ClerkThemedAuthScaffold(
    title = stringResource(R.string.set_up_two_step_verification),
    modifier = modifier,
    subtitle = stringResource(
      R.string.choose_which_method_you_prefer_to_protect_your_account_with_an_extra_layer_of_security,
    ),
    hasBackButton = false,
  ) {
    // A button appears only for an enabled method, and the early return in SessionTaskMfaView
    // ensures at least one method is enabled before this step is reached.
    SessionTaskMfaMethodButtons(
      showSms = Clerk.mfaPhoneCodeIsEnabled,
      showAuthenticatorApp = Clerk.mfaAuthenticatorAppIsEnabled,
      onMethodSelected = { type ->
        onAddMfaTypeSelected(onStepChange, type)
      },
    )
  }
}

@Composable
private fun AddMfaStep(
  type: ViewType,
  onStepChange: (SessionTaskFlowStep) -> Unit,
) {
  // Each of the five callbacks maps an event from the add-MFA view to a new step, and nothing else
  // happens in them.
  UserProfileAddMfaView(
    initialViewType = type,
    callbacks = AddMfaCallbacks(
      onNavigateToChooseMethod = { navigateToChooseMethod(onStepChange) },
      onBackupCodesGenerated = { codes -> onBackupCodesGenerated(onStepChange, codes) },
      onChooseMethodDismissed = { message -> onChooseMethodDismissed(onStepChange, message) },
      onNavigateToAddPhoneNumber = { navigateToAddPhoneNumber(onStepChange) },
      onVerifyModeSelected = { mode -> onVerifyModeSelected(onStepChange, mode) },
    ),
  )
}

@Composable
private fun SessionTaskMfaMethodButtons(
  showSms: Boolean,
  showAuthenticatorApp: Boolean,
  onMethodSelected: (ViewType) -> Unit,
) {
  if (showSms) {
    SessionTaskMfaMethodButton(
      text = stringResource(R.string.sms_code),
      onClick = {
        onSmsMethodSelected(onMethodSelected)
      },
      iconRes = R.drawable.ic_phone,
    )
  }
  if (showAuthenticatorApp) {
    Spacers.Vertical.Spacer12()
    SessionTaskMfaMethodButton(
      text = stringResource(R.string.authenticator_application),
      onClick = {
        onAuthenticatorAppSelected(onMethodSelected)
      },
      iconRes = R.drawable.ic_key,
    )
  }
}

@Composable
private fun AddPhoneNumberStep(onStepChange: (SessionTaskFlowStep) -> Unit) {
  // Back goes to ChooseMethod, not to the add-MFA step that opened this screen.
  UserProfileAddPhoneView(
    onVerifyRequested = { phone ->
      onPhoneNumberVerifyRequested(onStepChange, phone)
    },
    onBack = { navigateBackToChooseMethod(onStepChange) },
  )
}

@Composable
private fun VerifyStep(
  mode: VerifyBottomSheetMode,
  onStepChange: (SessionTaskFlowStep) -> Unit,
) {
  UserProfileVerifyBottomSheetContent(
    mode = mode,
    onBackupCodes = { codes ->
      onVerifyBackupCodesGenerated(mode, onStepChange, codes)
    },
    onCancel = { onVerifyCancelled(onStepChange) },
  )
}

@Composable
private fun BackupCodesStep(
  backupCodes: FlowStep.BackupCodes,
  onStepChange: (SessionTaskFlowStep) -> Unit,
) {
  // Done returns the flow to ChooseMethod, which is the point where resolution can be reported
  // once the codes have been seen.
  BackupCodesView(
    backupCodes = backupCodes.codes.toImmutableList(),
    mfaType = backupCodes.type,
    onDone = { onBackupCodesDone(onStepChange) },
  )
}

@Composable
private fun SessionTaskMfaMethodButton(
  text: String,
  onClick: () -> Unit,
  @DrawableRes iconRes: Int,
) {
  // The !! means a palette without mutedForeground throws when this button is drawn.
  ClerkButton(
    text = text,
    onClick = onClick,
    modifier = Modifier.fillMaxWidth(),
    configuration = ClerkButtonDefaults.configuration(
      style = ClerkButtonConfiguration.ButtonStyle.Secondary,
      emphasis = ClerkButtonConfiguration.Emphasis.High,
    ),
    icons = ClerkButtonDefaults.icons(
      leadingIconRes = iconRes,
      leadingIconTint = ClerkMaterialTheme.colors.palette.mutedForeground!!,
    ),
  )
}

private fun navigateToChooseMethod(onStepChange: (SessionTaskFlowStep) -> Unit) {
  onStepChange(FlowStep.ChooseMethod)
}

/**
 * Codes arriving from the add-MFA view are tagged as PhoneCode here, while the verify path derives
 * the type from its mode.
 */
private fun onBackupCodesGenerated(onStepChange: (SessionTaskFlowStep) -> Unit, codes: List<String>) {
  onStepChange(FlowStep.BackupCodes(codes, type = MfaType.PhoneCode))
}

private fun onChooseMethodDismissed(onStepChange: (SessionTaskFlowStep) -> Unit, warningMessage: String) {
  onStepChange(FlowStep.ChooseMethod)
}

private fun navigateToAddPhoneNumber(onStepChange: (SessionTaskFlowStep) -> Unit) {
  onStepChange(FlowStep.AddPhoneNumber)
}

/**
 * Both this helper and onPhoneNumberVerifyRequested convert a Mode with toVerifyMode, so the
 * Verify step always holds a VerifyBottomSheetMode.
 */
private fun onVerifyModeSelected(onStepChange: (SessionTaskFlowStep) -> Unit, mode: Mode) {
  onStepChange(FlowStep.Verify(mode.toVerifyMode()))
}

private fun onPhoneNumberVerifyRequested(onStepChange: (SessionTaskFlowStep) -> Unit, phone: Mode.Phone) {
  onStepChange(FlowStep.Verify(phone.toVerifyMode()))
}

private fun navigateBackToChooseMethod(onStepChange: (SessionTaskFlowStep) -> Unit) {
  onStepChange(FlowStep.ChooseMethod)
}

/**
 * Switching to ChooseMethod changes the effect's step key, which lets SessionTaskMfaView report
 * resolution after the codes were seen.
 */
private fun onBackupCodesDone(onStepChange: (SessionTaskFlowStep) -> Unit) {
  onStepChange(FlowStep.ChooseMethod)
}

private fun onSmsMethodSelected(onMethodSelected: (ViewType) -> Unit) {
  onMethodSelected(ViewType.Sms)
}

private fun onAuthenticatorAppSelected(onMethodSelected: (ViewType) -> Unit) {
  onMethodSelected(ViewType.AuthenticatorApp)
}

/**
 * Returns to the start, which may also trigger resolution if the session no longer requires forced
 * MFA.
 */
private fun onVerifyCancelled(onStepChange: (SessionTaskFlowStep) -> Unit) {
  onStepChange(FlowStep.ChooseMethod)
}

private fun onVerifyBackupCodesGenerated(
  mode: VerifyBottomSheetMode,
  onStepChange: (SessionTaskFlowStep) -> Unit,
  codes: List<String>?,
) {
  // This is an exhaustive when expression. Phone and Email both count as PhoneCode, and Totp
  // counts as AuthenticatorApp. A new VerifyBottomSheetMode case will not compile until it is
  // mapped here.
  val type = when (mode) {
    is VerifyBottomSheetMode.Phone,
    is VerifyBottomSheetMode.Email,
    -> MfaType.PhoneCode
    VerifyBottomSheetMode.Totp -> MfaType.AuthenticatorApp
  }
  // Null or empty codes skip the codes screen. For example, Totp with codes ["a", "b"] gives
  // BackupCodes(codes, AuthenticatorApp), while Phone with an empty list goes straight to
  // ChooseMethod.
  onStepChange(
    if (!codes.isNullOrEmpty()) {
      FlowStep.BackupCodes(codes, type)
    } else {
      FlowStep.ChooseMethod
    },
  )
}

/**
 * Called from ChooseMethodStep. The chosen ViewType becomes the initial view of
 * UserProfileAddMfaView.
 */
private fun onAddMfaTypeSelected(onStepChange: (SessionTaskFlowStep) -> Unit, type: ViewType) {
  onStepChange(FlowStep.AddMfa(type))
}
