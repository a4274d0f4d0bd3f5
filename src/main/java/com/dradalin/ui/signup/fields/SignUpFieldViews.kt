/*
 * Sign-up forms that collect fields the sign-up still lacks. SignUpUpdateForm keeps one string per
 * label in a remembered list. On submit it trims the values, builds update parameters with the
 * caller's params function and calls SignUp.update. Success routes the returned sign-up through
 * authState, and failure shows its message. SignUpCollectFieldView uses the form for a single
 * field, and SignUpCompleteProfileView for whichever of first and last name are missing. The
 * position of each value must therefore match the order of the labels.
 */
package com.dradalin.ui.signup.fields

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import com.dradalin.api.Clerk
import com.dradalin.api.network.serialization.ClerkResult
import com.dradalin.api.network.serialization.getErrorMessage
import com.dradalin.api.signup.SignUp
import com.dradalin.api.signup.update
import com.dradalin.ui.R
import com.dradalin.ui.auth.AuthState
import com.dradalin.ui.core.button.standard.ClerkButton
import com.dradalin.ui.core.dimens.verticalPadding
import com.dradalin.ui.core.input.ClerkTextField
import com.dradalin.ui.core.scaffold.ClerkThemedAuthScaffold
import com.dradalin.ui.theme.ClerkMaterialTheme
import kotlinx.coroutines.launch

/** A form of fields that updates the sign-up with [params] of their values, then routes it on. */
@Composable
private fun SignUpUpdateForm(
  authState: AuthState,
  title: String,
  labels: List<String>,
  params: (List<String>) -> SignUp.UpdateParams,
  modifier: Modifier,
  secret: Boolean = false,
) {
  // Holds one empty string per label. The list index ties each value to its label and to the
  // params mapping.
  val values = remember { mutableStateOf(labels.map { "" }) }
  var error by remember { mutableStateOf<String?>(null) }
  var loading by remember { mutableStateOf(false) }
  val scope = rememberCoroutineScope()
  ClerkThemedAuthScaffold(title = title, modifier = modifier, onBackPressed = { authState.navigateBack() }) {
    // Each edit copies the list and replaces one slot. Assigning a new list is what triggers
    // recomposition; changing the old list in place would not.
    labels.forEachIndexed { index, label ->
      ClerkTextField(
        fieldValue = values.value[index],
        onValueChanged = { value -> values.value = values.value.toMutableList().also { it[index] = value } },
        modifier = Modifier.fillMaxWidth(),
        fieldLabel = label,
        keyboardOptions = KeyboardOptions(keyboardType = if (secret) KeyboardType.Password else KeyboardType.Text),
        visualTransformation = if (secret) PasswordVisualTransformation() else VisualTransformation.None,
      )
    }
    error?.let { Text(it, color = ClerkMaterialTheme.colors.danger) }
    // The click returns without raising loading when there is no sign-up.
    ClerkButton(
      text = stringResource(R.string.continue_text),
      onClick = {
        val signUp = Clerk.client.signUp ?: return@ClerkButton
        loading = true
        scope.launch {
          // Values are trimmed before params sees them, e.g. " Ada " becomes "Ada". enabled
          // already requires each value to be non-blank, so none is empty after trimming.
          when (val result = signUp.update(params(values.value.map { it.trim() }))) {
            is ClerkResult.Success -> authState.route(result.value)
            is ClerkResult.Failure -> error = result.getErrorMessage()
          }
          // Cleared after either outcome. A failure's error stays shown until a later failure
          // replaces it.
          loading = false
        }
      },
      modifier = Modifier.fillMaxWidth().padding(vertical = verticalPadding),
      enabled = values.value.all { it.isNotBlank() },
      loading = loading,
    )
  }
}

/** The one [field] ("password", "username" or "phone_number") the sign-up still lacks. */
@Composable
fun SignUpCollectFieldView(authState: AuthState, field: String, modifier: Modifier = Modifier) {
  // Any field other than "password" or "username" is treated as phone number, both here and in the
  // params mapping below.
  val label =
    when (field) {
      "password" -> R.string.password
      "username" -> R.string.username
      else -> R.string.phone_number
    }
  // One label serves as both the title and the only field, so values[0] is that field's value.
  // Input is masked only for "password".
  SignUpUpdateForm(authState, stringResource(label), listOf(stringResource(label)), { values ->
    when (field) {
      "password" -> SignUp.UpdateParams(password = values[0])
      "username" -> SignUp.UpdateParams(username = values[0])
      else -> SignUp.UpdateParams(phoneNumber = values[0])
    }
  }, modifier, secret = field == "password")
}

/** The first or last name, or both, that the sign-up still lacks. */
@Composable
fun SignUpCompleteProfileView(authState: AuthState, modifier: Modifier = Modifier) {
  // Keeps first name before last name whatever order missingFields uses. With no sign-up the list
  // is empty and the form shows no fields.
  val fields = listOf("first_name", "last_name").filter { it in Clerk.client.signUp?.missingFields.orEmpty() }
  // indexOf gives -1 for a name not asked for, and getOrNull(-1) is null, so that name is left
  // null in the update. Example: fields = [last_name] gives firstName = null and lastName =
  // values[0].
  SignUpUpdateForm(
    authState,
    stringResource(R.string.complete_your_profile),
    fields.map { stringResource(if (it == "first_name") R.string.first_name else R.string.last_name) },
    { SignUp.UpdateParams(firstName = it.getOrNull(fields.indexOf("first_name")), lastName = it.getOrNull(fields.indexOf("last_name"))) },
    modifier,
  )
}
