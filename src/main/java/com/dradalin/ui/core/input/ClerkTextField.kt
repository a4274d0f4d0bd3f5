/*
 * Wraps Material 3's OutlinedTextField in ClerkMaterialTheme's shape and input colours. Each
 * optional label, placeholder, supporting text or icon becomes a slot lambda only when it is
 * given, so a null leaves that slot empty instead of drawing an empty Text or Icon. The field is
 * controlled: it shows fieldValue and hands every edit to onValueChanged as typed. The caller must
 * feed the new value back for typing to show.
 */
package com.dradalin.ui.core.input

import androidx.annotation.DrawableRes
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.VisualTransformation
import com.dradalin.ui.theme.ClerkMaterialTheme

/** A themed single-line text field with optional label, placeholder, supporting text and icons. */
@Composable
fun ClerkTextField(
  fieldValue: String,
  onValueChanged: (String) -> Unit,
  modifier: Modifier = Modifier,
  fieldLabel: String? = null,
  placeHolder: String? = null,
  supportingText: String? = null,
  @DrawableRes iconLeft: Int? = null,
  @DrawableRes iconRight: Int? = null,
  keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
  enabled: Boolean = true,
  visualTransformation: VisualTransformation = VisualTransformation.None,
) {
  // The container colour is the same whether focused or not; only the border, from computed
  // colours, and the label change with focus.
  val colors = ClerkMaterialTheme.colors
  val computed = ClerkMaterialTheme.computedColors
  // singleLine is always set, so the field never wraps onto a second line. Both icons are drawn
  // without a content description, marking them as decorative.
  OutlinedTextField(
    value = fieldValue,
    onValueChange = onValueChanged,
    modifier = modifier,
    enabled = enabled,
    singleLine = true,
    label = fieldLabel?.let { { Text(it) } },
    placeholder = placeHolder?.let { { Text(it) } },
    supportingText = supportingText?.let { { Text(it) } },
    leadingIcon = iconLeft?.let { { Icon(painterResource(it), contentDescription = null) } },
    trailingIcon = iconRight?.let { { Icon(painterResource(it), contentDescription = null) } },
    keyboardOptions = keyboardOptions,
    visualTransformation = visualTransformation,
    shape = ClerkMaterialTheme.shape,
    colors =
      OutlinedTextFieldDefaults.colors(
        focusedTextColor = colors.inputForeground,
        unfocusedTextColor = colors.inputForeground,
        focusedContainerColor = colors.input,
        unfocusedContainerColor = colors.input,
        focusedBorderColor = computed.inputBorderFocused,
        unfocusedBorderColor = computed.inputBorder,
        focusedLabelColor = colors.foreground,
        unfocusedLabelColor = colors.mutedForeground,
      ),
  )
}
