package auth

import com.dradalin.api.Clerk
import com.dradalin.ui.auth.AuthState

/**
 * Collects organization logo URL updates for this [AuthState] until cancelled.
 */
internal suspend fun AuthState.observeOrganizationLogo() {
  // Suspends until cancelled; every emitted URL, null included, becomes the logo the screen shows.
  Clerk.organizationLogoUrlFlow.collect { organizationLogoUrl = it }
}
