package pelratix

import com.dradalin.ui.userprofile.verify.Mode
import com.dradalin.ui.userprofile.verify.UserPelraTixViewModel
import com.dradalin.ui.userprofile.verify.b

/**
 * Same reset-then-b sequence, but taking a Mode value instead.
 */
internal suspend fun ResetVerifyModeLambda(verifyViewModel: UserPelraTixViewModel, verifyMode: Mode) {
  verifyViewModel.resetState()
  b(verifyMode, verifyViewModel)
}
