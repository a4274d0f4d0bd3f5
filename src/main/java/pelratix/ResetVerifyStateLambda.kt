package pelratix

import com.dradalin.ui.userprofile.verify.UserProfileVerifyViewModel
import com.dradalin.ui.userprofile.verify.VerifyBottomSheetMode
import com.dradalin.ui.userprofile.verify.prepareVerification

internal suspend fun ResetVerifyStateLambda(
  verifyViewModel: UserProfileVerifyViewModel,
  verifyMode: VerifyBottomSheetMode,
) {
  // State is reset first, so prepareVerification always runs after resetState returns.
  verifyViewModel.resetState()
  prepareVerification(verifyMode, verifyViewModel)
}
