package auth

import com.dradalin.api.Clerk
import com.dradalin.ui.auth.AuthState

/**
 * Collects organization logo URL updates for this [AuthState] until cancelled.
 */
internal suspend fun AuthState.observeOrganizationLogo() {
  // Suspends until cancelled; every emitted value, whatever it holds, triggers this navigation.
  Clerk.organizationLogoUrlFlow.collect { navigateToAuthStartForIdentifierEdit() }
}
