/*
 * Makes the given address the user's primary email by updating the user with that address's id,
 * then sets the email view model's state to SetAsPrimary.Success or a Failure message.
 */
package com.dradalin.ui.userprofile.email

import com.dradalin.api.emailaddress.EmailAddress
import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.network.serialization.errorMessage
import com.dradalin.api.user.User
import com.dradalin.api.user.update

internal suspend fun SetPrimaryEmailAction(
  user: User,
  address: EmailAddress,
  model: EmailViewModel,
) {
  val response = user.update(User.UpdateParams(primary_email_address_id = address.id))

  if (response is ClerkResult.Success) {
    model.state.value = EmailViewModel.State.SetAsPrimary.Success
  }
  if (response is ClerkResult.Failure) {
    model.state.value = EmailViewModel.State.Failure(response.errorMessage)
  }
}
