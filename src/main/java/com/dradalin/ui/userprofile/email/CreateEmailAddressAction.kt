/*
 * Adds an email address to the user through createEmailAddress and reports the outcome by setting
 * the add-email view model's state.
 */
package com.dradalin.ui.userprofile.email

import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.network.serialization.errorMessage
import com.dradalin.api.user.User
import com.dradalin.api.user.createEmailAddress

internal suspend fun CreateEmailAddressAction(
  user: User,
  email: String,
  model: AddEmailViewModel,
) {
  val response = user.createEmailAddress(email)
  if (response is ClerkResult.Success) {
    // NotifyEmailAddedAction later reads this value as the address to verify.
    model.state.value = AddEmailViewModel.State.Success(response.value)
  }
  if (response is ClerkResult.Failure) {
    model.state.value = AddEmailViewModel.State.Error(response.errorMessage)
  }
}
