/*
 * Deletes one email address and reports the result by setting the email view model's state, either
 * a Failure with the error message or Remove.Success.
 */
package com.dradalin.ui.userprofile.email

import com.dradalin.api.emailaddress.EmailAddress
import com.dradalin.api.emailaddress.delete
import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.network.serialization.errorMessage

internal suspend fun DeleteEmailAddressAction(
  address: EmailAddress,
  model: EmailViewModel,
) {
  val response = address.delete()
  if (response is ClerkResult.Failure) {
    model.state.value = EmailViewModel.State.Failure(response.errorMessage)
  }
  if (response is ClerkResult.Success) {
    // Nothing from a successful delete is kept.
    model.state.value = EmailViewModel.State.Remove.Success
  }
}
