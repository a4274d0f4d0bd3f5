/*
 * Renders the organization profile root screen as a Compose preview, filled with sample
 * organization and membership data on the theme background.
 */
package com.dradalin.ui.organizationprofile

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import com.dradalin.ui.organizationprofile.root.OrganizationProfileRootView
import com.dradalin.ui.theme.ClerkMaterialTheme
import modifiers.backgroundColor

@Preview
@Composable
internal fun OrganizationProfilePreview() {
  ClerkPreviewSurface {
    Box(modifier = Modifier.fillMaxWidth().backgroundColor(ClerkMaterialTheme.colors.background)) {
      // The organization and membership come from preview helper functions, not from live data.
      val organization = previewOrganizationProfileOrganization()
      val membership = previewOrganizationProfileMembership()

      // Back, edit and action callbacks are empty lambdas, so taps in the preview do nothing.
      OrganizationProfileRootView(
        organization = organization,
        membership = membership,
        onBack = {},
        onEdit = {},
        onAction = {},
      )
    }
  }
}
