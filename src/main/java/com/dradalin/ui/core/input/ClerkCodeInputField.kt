/*
 * Implements one-time-code entry. A BasicTextField holds the typed digits in saveable state, and
 * its decoration box draws them as a row of fixed-size boxes instead of a line of text. Each edit
 * is filtered down to digits and cut to CODE_LENGTH before it is stored and passed up. The
 * completion callback runs whenever an accepted edit brings the code to full length.
 */
package com.dradalin.ui.core.input

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.dradalin.ui.core.dimens.borderWidth
import com.dradalin.ui.core.dimens.spacingSmall
import com.dradalin.ui.theme.ClerkMaterialTheme

/** Digits of a code the field takes. */
internal const val CODE_LENGTH = 6

/**
 * A six-digit code field, one box a digit; anything but digits is dropped. [onCompleted] runs when
 * the sixth digit is typed.
 */
@Composable
fun ClerkCodeInputField(onValueChange: (String) -> Unit, onCompleted: () -> Unit, modifier: Modifier = Modifier) {
  // The digits live only in this saveable state, so they survive configuration changes. Callers
  // can't set or clear the code; they only receive its values.
  var code by rememberSaveable { mutableStateOf("") }
  BasicTextField(
    value = code,
    onValueChange = { typed ->
      val digits = typed.filter { it.isDigit() }.take(CODE_LENGTH)
      if (digits != code) {
        // Only real changes are stored and reported. Pasting "12a3" stores "123", and typing a
        // letter filters back to the same string, so neither callback runs.
        code = digits
        onValueChange(digits)
        // This fires on every edit that ends at six digits. Deleting the last digit and typing it
        // again calls onCompleted a second time, and pasting eight digits keeps the first six and
        // completes.
        if (digits.length == CODE_LENGTH) onCompleted()
      }
    },
    modifier = modifier,
    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
    decorationBox = {
      Row(horizontalArrangement = Arrangement.spacedBy(spacingSmall)) {
        // The box whose index equals code.length gets the focused border, marking the next slot.
        // With all six filled, index 6 doesn't exist, so no box is highlighted.
        repeat(CODE_LENGTH) { index ->
          val focused = index == code.length
          // Each box is a fixed 44.dp square bordered in ClerkMaterialTheme's shape, with its
          // digit centred.
          Box(
            modifier =
              Modifier.size(44.dp)
                .border(
                  borderWidth,
                  if (focused) ClerkMaterialTheme.computedColors.inputBorderFocused else ClerkMaterialTheme.computedColors.inputBorder,
                  ClerkMaterialTheme.shape,
                ),
            contentAlignment = Alignment.Center,
          ) {
            // getOrNull returns null past the typed length, so untyped boxes show an empty string
            // instead of throwing.
            Text(code.getOrNull(index)?.toString().orEmpty(), color = ClerkMaterialTheme.colors.inputForeground)
          }
        }
      }
    },
  )
}
