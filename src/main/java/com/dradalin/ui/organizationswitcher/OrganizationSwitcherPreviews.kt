/*
 * Renders design-time previews of the switcher button and overview sheet, each fed the same sample
 * membership with no-op callbacks.
 */
package com.dradalin.ui.organizationswitcher

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import com.dradalin.ui.core.dimens.contentPadding

@Preview(showBackground = true)
@Composable
private fun switcherButtonPreviewContent() {
  OrganizationSwitcherButton(
    previewOrganizationMembership(),
    false,
    {},
    Modifier.fillMaxWidth().padding(contentPadding),
  )
}

@Preview(showBackground = true)
@Composable
private fun overviewSheetPreviewContent() {
  // Both sheet callbacks are empty, so taps in the preview do nothing.
  OrganizationSwitcherOverviewSheetContent(
    previewOrganizationMembership(),
    {},
    {},
  )
}
