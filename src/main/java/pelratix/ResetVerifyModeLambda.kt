package pelratix

import com.dradalin.ui.userprofile.verify.Mode
import com.dradalin.ui.userprofile.verify.UserProfileVerifyViewModel
import com.dradalin.ui.userprofile.verify.prepareVerification

/**
 * Same reset-then-prepareVerification sequence, but taking a Mode value instead.
 */
internal suspend fun ResetVerifyModeLambda(verifyViewModel: UserProfileVerifyViewModel, verifyMode: Mode) {
  verifyViewModel.resetState()
  prepareVerification(verifyMode, verifyViewModel)
}
