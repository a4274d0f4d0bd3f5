package auth

import com.dradalin.api.Clerk
import com.dradalin.ui.auth.AuthState
import kotlinx.coroutines.flow.drop

/**
 * Collects organization logo URL updates for this [AuthState] until cancelled.
 */
internal suspend fun AuthState.observeOrganizationLogo() {
  // Suspends until cancelled; each later change of the logo, whatever it holds, triggers this
  // navigation. The logo held when collection starts doesn't.
  Clerk.organizationLogoUrlFlow.drop(1).collect { navigateToAuthStartForIdentifierEdit() }
}
