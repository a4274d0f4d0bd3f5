/*
 * Provides a phone-number input with a country picker. countries is the fixed list on offer, and
 * detectCountry maps a typed number to one of its entries. The composable keeps the chosen country
 * in remembered state. It passes the number and that country to CountryDetectionEffect, whose
 * callback can replace the country, while picking from the menu rewrites the number's prefix. The
 * number itself belongs to the caller: the field shows phoneNumber and reports every edit through
 * onValueChanged.
 */
package com.dradalin.ui.core.input

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import app.effects.CountryDetectionEffect
import com.dradalin.ui.R
import com.dradalin.ui.core.dimens.spacingSmall
import com.dradalin.ui.theme.ClerkMaterialTheme

/** A country a phone number may belong to. */
data class CountryInfo(val code: String, val name: String, val dialCode: String) {
  /** The international prefix, such as "+44". */
  val phonePrefix: String
    get() = "+$dialCode"
}

/** The countries the phone field offers. */
internal val countries =
  listOf(
    CountryInfo("US", "United States", "1"),
    CountryInfo("GB", "United Kingdom", "44"),
    CountryInfo("DE", "Germany", "49"),
    CountryInfo("FR", "France", "33"),
    CountryInfo("IN", "India", "91"),
    CountryInfo("BR", "Brazil", "55"),
    CountryInfo("JP", "Japan", "81"),
    CountryInfo("IE", "Ireland", "353"),
  )

/**
 * The country whose prefix this number starts with: [selected] when its own prefix matches (so
 * countries sharing one keep the choice), else the longest matching prefix, else [selected].
 */
fun String.detectCountry(selected: CountryInfo): CountryInfo {
  // Spaces and dashes are removed before matching, so "+44 20-7" is compared as "+44207".
  val number = filterNot { it.isWhitespace() || it == '-' }
  // The current choice is checked first, so it is kept whenever the number still starts with its
  // prefix, even if another country's prefix also matches.
  if (number.startsWith(selected.phonePrefix)) return selected
  // For example, with the United States selected, "+4915…" fails "+1", matches only Germany's
  // "+49" and returns Germany. When several prefixes match, the longest wins. A number with no
  // match, or without a leading "+", keeps selected.
  return countries.filter { number.startsWith(it.phonePrefix) }.maxByOrNull { it.phonePrefix.length } ?: selected
}

/** A phone number field with its country; typing a prefix picks the country, picking one sets the prefix. */
@Composable
fun ClerkPhoneNumberField(phoneNumber: String, onValueChanged: (String) -> Unit, modifier: Modifier = Modifier, error: String? = null) {
  // The country starts as the first list entry, the United States. It is remembered but not saved,
  // so it is not restored after recreation.
  var country by remember { mutableStateOf(countries.first()) }
  // Whether the country menu is open; the button opens it, and dismissing it or picking a country
  // closes it.
  var choosing by remember { mutableStateOf(false) }
  // The effect gets the current number and country, and its callback is the only path besides the
  // menu that changes the country.
  CountryDetectionEffect(phoneNumber, country) { country = it }
  Column(modifier = modifier) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(spacingSmall)) {
      Box {
        TextButton(onClick = { choosing = true }) { Text("${country.code} ${country.phonePrefix}", color = ClerkMaterialTheme.colors.foreground) }
        DropdownMenu(expanded = choosing, onDismissRequest = { choosing = false }) {
          // Picking a country strips the old prefix and the surrounding spaces, then reports the
          // new prefix, a space and the rest. "+44 7700" with France picked becomes "+33 7700",
          // and a number without the old prefix, such as "7700", also becomes "+33 7700".
          countries.forEach { option ->
            DropdownMenuItem(
              text = { Text("${option.name} ${option.phonePrefix}") },
              onClick = {
                choosing = false
                val national = phoneNumber.removePrefix(country.phonePrefix).trim()
                country = option
                onValueChanged("${option.phonePrefix} $national")
              },
            )
          }
        }
      }
      // Typed edits go straight to the caller unchanged, with the phone keyboard and a localised
      // label.
      ClerkTextField(
        fieldValue = phoneNumber,
        onValueChanged = onValueChanged,
        fieldLabel = stringResource(R.string.phone_number),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
      )
    }
    // The error text appears under the row only when it is not null, in the danger colour at
    // bodySmall.
    error?.let { Text(it, color = ClerkMaterialTheme.colors.danger, style = ClerkMaterialTheme.typography.bodySmall) }
  }
}
