package auth

import com.dradalin.ui.auth.AuthIdentifierConfig
import com.dradalin.ui.auth.AuthState

/**
 * Applies identifier configuration to [AuthState].
 *
 * @param state The authentication state to update.
 * @param config The identifier configuration to apply.
 */
internal suspend fun applyIdentifierConfig(state: AuthState, config: AuthIdentifierConfig) {
  // Only forwards to the member of the same name on AuthState.
  state.applyIdentifierConfig(config)
}
