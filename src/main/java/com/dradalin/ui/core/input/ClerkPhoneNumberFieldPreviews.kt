/*
 * Stacks four ClerkPhoneNumberField instances in one preview: empty, a single-group US-style
 * number, a multi-group international number, and a short number paired with an error message.
 * Each instance gets its own handler that drops the new value, so nothing here feeds input back
 * into the phoneNumber arguments. The background comes from MaterialTheme.colorScheme rather than
 * ClerkMaterialTheme.colors.
 */
package com.dradalin.ui.core.input

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import com.dradalin.ui.core.dimens.contentPadding

@Preview
@Composable
private fun previewContent() {
    // contentPadding serves as both the outer padding and the gap between fields, so changing it
    // moves both together.
    Column(
        modifier = Modifier.background(MaterialTheme.colorScheme.background).fillMaxWidth().padding(contentPadding),
        verticalArrangement = Arrangement.spacedBy(contentPadding),
        horizontalAlignment = Alignment.Start,
    ) {
        // Empty phone number field
        ClerkPhoneNumberField(
            phoneNumber = "",
            onValueChanged = ::ignoreValueOne,
        )

        // Phone number field with value
        ClerkPhoneNumberField(
            phoneNumber = "+1 5551234567",
            onValueChanged = ::ignoreValueTwo,
        )

        // Phone number field with international format
        ClerkPhoneNumberField(
            phoneNumber = "+44 20 1234 5678",
            onValueChanged = ::ignoreValueThree,
        )

        // Phone number field with error
        ClerkPhoneNumberField(
            phoneNumber = "+1 555",
            onValueChanged = ::ignoreValueFour,
            error = "The value entered is in an invalid format. Please check and correct it.",
        )
    }
}

/**
 * One discard handler per field instance; each accepts the changed text and does nothing with it.
 */
private fun ignoreValueOne(value: String) {}

private fun ignoreValueTwo(value: String) {}

private fun ignoreValueThree(value: String) {}

private fun ignoreValueFour(value: String) {}
