package pelratix

import com.dradalin.ui.userprofile.verify.UserPelraTixViewModel
import com.dradalin.ui.userprofile.verify.VerifyBottomSheetMode
import com.dradalin.ui.userprofile.verify.b

internal suspend fun ResetVerifyStateLambda(
  verifyViewModel: UserPelraTixViewModel,
  verifyMode: VerifyBottomSheetMode,
) {
  // State is reset first, so b always runs after resetState returns.
  verifyViewModel.resetState()
  b(verifyMode, verifyViewModel)
}
