/*
 * Draws a full-width top bar inside ClerkMaterialTheme for the given theme: a back button, then a
 * weighted box that centres at most one title. The row's background is the given colour or the
 * theme's background, with end padding of the theme spacing.
 */
package com.dradalin.ui.core.appbar

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.dradalin.api.ui.ClerkTheme
import com.dradalin.ui.core.avatar.OrganizationLogo
import com.dradalin.ui.core.composition.LocalAppBarTitle
import com.dradalin.ui.core.extensions.withMediumWeight
import com.dradalin.ui.theme.ClerkMaterialTheme

/**
 * A back button and, beside it, the title: the [LocalAppBarTitle] when one is provided, else the
 * logo (when [showLogo]), and [boxTitle] in a centred box when [showTitleInBox].
 */
@Composable
fun ClerkTopAppBar(
  onBackClicked: () -> Unit,
  showTitleInBox: Boolean = true,
  theme: ClerkTheme? = null,
  showLogo: Boolean = true,
  boxTitle: String? = null,
  backgroundColor: Color? = null,
) {
  ClerkMaterialTheme(theme) {
    val spacing = ClerkMaterialTheme.design.spacing
    Row(
      modifier = Modifier.fillMaxWidth().background(backgroundColor ?: ClerkMaterialTheme.colors.background).padding(end = spacing),
      verticalAlignment = Alignment.CenterVertically,
    ) {
      IconButton(onClick = onBackClicked) { ComposableSingletons.ClerkTopAppbarKt.backIconLambda() }
      // weight(1f) gives the box all the width left after the back button and end padding, so the
      // title is centred in that space rather than across the whole bar.
      Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.Center) {
        val customTitle = LocalAppBarTitle.current
        // First match wins: a provided title composable overrides everything; next comes boxTitle,
        // only when showTitleInBox is set and it isn't null; then the logo. With showTitleInBox
        // true, boxTitle null and showLogo true the logo shows, and when no branch matches the box
        // stays empty.
        when {
          customTitle != null -> customTitle()
          showTitleInBox && boxTitle != null ->
            Text(boxTitle, style = ClerkMaterialTheme.typography.titleMedium.withMediumWeight(), color = ClerkMaterialTheme.colors.foreground)
          showLogo -> OrganizationLogo()
        }
      }
    }
  }
}
