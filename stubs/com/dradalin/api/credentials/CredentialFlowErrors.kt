// Stand-in for the client library's credential-flow error helpers.
package com.dradalin.api.credentials

import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.network.serialization.getErrorMessage

/** Codes of failures that the user caused by closing or skipping the credential picker. */
internal val silentCredentialCodes = setOf("credential_cancelled", "no_credentials")

/** True when the failure only means the user left the credential flow: show nothing. */
val ClerkResult.Failure.shouldSuppressCredentialFlowError: Boolean
  get() = error?.code in silentCredentialCodes

/** The message to show for a credential-flow failure. */
val ClerkResult.Failure.resolvedCredentialFlowMessage: String
  get() = getErrorMessage()
