package com.dradalin.ui.sessiontask.mfa

import com.dradalin.ui.userprofile.mfa.ViewType
import com.dradalin.ui.userprofile.security.MfaType
import com.dradalin.ui.userprofile.verify.VerifyBottomSheetMode

/** The steps of setting up a second factor for the session's MFA task. */
sealed interface FlowStep {
  data object ChooseMethod : FlowStep

  data class AddMfa(val type: ViewType) : FlowStep

  data object AddPhoneNumber : FlowStep

  data class Verify(val mode: VerifyBottomSheetMode) : FlowStep

  data class BackupCodes(val codes: List<String>, val type: MfaType) : FlowStep
}
