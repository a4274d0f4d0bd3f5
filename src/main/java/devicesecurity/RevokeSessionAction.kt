/*
 * Revokes one session, then updates the device view model on the main thread: a success refreshes
 * the user's active sessions and marks success, and a failure hands the result to the error
 * update.
 */
package devicesecurity

import com.dradalin.api.Clerk
import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.session.Session
import com.dradalin.api.session.revoke
import com.dradalin.api.user.activeSessions
import com.dradalin.ui.userprofile.security.device.DeviceViewModel
import com.dradalin.ui.userprofile.security.device.SetDeviceError
import com.dradalin.ui.userprofile.security.device.SetDeviceSuccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class RevokeSessionAction(
  private val session: Session,
  private val viewModel: DeviceViewModel,
) {
  suspend operator fun invoke() {
    val result = session.revoke()
    if (result is ClerkResult.Success) {
      // This runs only after a successful revoke, and its return value is discarded.
      Clerk.user?.activeSessions()
      // Switching to Dispatchers.Main keeps view model updates on the main thread, whatever
      // dispatcher invoke was called on.
      withContext(Dispatchers.Main) { SetDeviceSuccess(viewModel).update() }
    }
    if (result is ClerkResult.Failure) {
      withContext(Dispatchers.Main) { SetDeviceError(viewModel, result).update() }
    }
  }
}
