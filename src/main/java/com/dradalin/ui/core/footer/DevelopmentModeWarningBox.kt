/*
 * Wraps content in a column centred horizontally and, when Clerk.isDevelopmentInstance is true,
 * adds a small warning-coloured development-mode label under it.
 */
package com.dradalin.ui.core.footer

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.dradalin.api.Clerk
import com.dradalin.ui.R
import com.dradalin.ui.core.dimens.dp4
import com.dradalin.ui.theme.ClerkMaterialTheme

/** Shows [content], with a "Development mode" line under it in a development instance. */
@Composable
fun DevelopmentModeWarningBox(modifier: Modifier = Modifier, content: @Composable () -> Unit) {
  Column(modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally) {
    // The weight with fill set to false lets the content shrink inside a parent of limited height,
    // leaving room for the label below. When the content is short, it still takes no extra space.
    Column(modifier = Modifier.weight(1f, fill = false)) { content() }
    // The check runs each time this box composes, and the label is added only when the flag is
    // true at that moment.
    if (Clerk.isDevelopmentInstance) {
      // The label fills the width with dp4 padding on every side and uses the theme's labelSmall
      // style in the warning colour.
      Text(
        text = stringResource(R.string.development_mode),
        modifier = Modifier.fillMaxWidth().padding(dp4),
        color = ClerkMaterialTheme.colors.warning,
        style = ClerkMaterialTheme.typography.labelSmall,
      )
    }
  }
}
