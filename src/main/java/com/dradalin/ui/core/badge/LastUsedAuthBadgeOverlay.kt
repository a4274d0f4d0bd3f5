/*
 * Stacks a badge over arbitrary content in a Box when a flag is set, marking that content as the
 * last one used.
 */
package com.dradalin.ui.core.badge

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.dradalin.ui.R
import com.dradalin.ui.core.dimens.badgePadding

@Composable
internal fun LastUsedAuthBadgeOverlay(visible: Boolean, modifier: Modifier = Modifier, content: @Composable ()->Unit) {
  // Draws the content and, when visible, a "last used" badge at its top end corner


  Box(modifier = modifier, contentAlignment = Alignment.TopStart) {

    // The content is drawn first so that the badge, drawn later in the same Box, sits on top of
    // it.
    content()
    if (visible) {
      // The badge is pinned to the top end, inset from the end edge by badgePadding and shifted up
      // by the same amount, so it rises above the content's top edge.
      Badge(
        text = stringResource(R.string.last_used_badge),
        modifier = Modifier
          .align(Alignment.TopEnd)
          .padding(end = badgePadding)
          .offset(y = -badgePadding),
        type = ClerkBadgeType.Secondary
      )
    }
  }

}
