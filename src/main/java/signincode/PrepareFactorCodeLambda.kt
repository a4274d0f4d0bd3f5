/*
 * Suspending wrapper that hands the factor and reset flag straight to the view model's prepare
 * call.
 */
package signincode

import com.dradalin.api.network.model.factor.Factor
import com.dradalin.ui.signin.code.SignInFactorCodeViewModel

internal suspend fun PrepareFactorCodeLambda(
  viewModel: SignInFactorCodeViewModel,
  factor: Factor,
  resetAttribute: Boolean,
) {
  viewModel.prepare(factor, resetAttribute)
}
