/*
 * Re-detects a phone number's country whenever the number changes.
 */
package app.effects

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import com.dradalin.ui.core.input.CountryInfo
import com.dradalin.ui.core.input.detectCountry

@Composable
fun CountryDetectionEffect(
    phoneNumber: String,
    selectedCountry: CountryInfo,
    onCountryDetected: (CountryInfo) -> Unit,
) {
    LaunchedEffect(phoneNumber) {
        // Empty input is skipped, keeping the current country.
        if (phoneNumber.isNotEmpty()) {
            val detectedCountry = phoneNumber.detectCountry(selectedCountry)
            // Reports a changed country, or the same one when the number carries its prefix.
            if (detectedCountry != selectedCountry || phoneNumber.startsWith(detectedCountry.phonePrefix)) {
                onCountryDetected(detectedCountry)
            }
        }
    }
}
