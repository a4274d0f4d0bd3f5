/*
 * Renders ClerkCodeInputField for the IDE preview pane on the theme background, padded only at the
 * top, with callbacks that do nothing.
 */
package com.dradalin.ui.core.input

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import com.dradalin.ui.core.dimens.contentPadding
import com.dradalin.ui.theme.ClerkMaterialTheme

@Composable
@Preview
private fun previewContent() {
    Box(
        modifier = Modifier.background(ClerkMaterialTheme.colors.background).padding(top = contentPadding),
        contentAlignment = Alignment.TopStart,
    ) {
        ClerkCodeInputField(onValueChange = ::ignoreString, onCompleted = ::noOpAction)
    }
}

/**
 * Both handlers ignore what they receive, so input typed in an interactive preview reaches no
 * state in this file.
 */
private fun ignoreString(value: String) {}

private fun noOpAction() {}
