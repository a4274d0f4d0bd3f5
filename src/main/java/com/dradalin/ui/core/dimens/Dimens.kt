/*
 * Holds the shared dp sizes: plain steps from dp4 to dp32, then named spacings, paddings and icon,
 * avatar, border and layout sizes that the components import instead of writing literals.
 */
package com.dradalin.ui.core.dimens

import androidx.compose.ui.unit.dp

val dp4 = 4.dp
val dp8 = 8.dp
val dp12 = 12.dp
val dp16 = 16.dp
val dp20 = 20.dp
val dp24 = 24.dp
val dp32 = 32.dp

/**
 * Several names share a value, for example spacing, horizontalPadding, topPadding, contentPadding
 * and scaffoldPadding are all 16.dp, so changing one leaves the others as they are.
 */
val spacing = 16.dp
val spacingSmall = 8.dp
val spacingMedium = 12.dp
val spacingLarge = 24.dp
val iconSize = 20.dp
val strokeWidthSmall = 2.dp
val dividerThickness = 1.dp
val horizontalPadding = 16.dp
val verticalPadding = 12.dp
val sectionSpacing = 24.dp
val topPadding = 16.dp
val badgePadding = 6.dp
val badgeSpacing = 8.dp
val contentSpacing = 8.dp
val contentPadding = 16.dp
val indicatorHeight = 4.dp
val itemSpacing = 8.dp
val avatarSizeSmall = 24.dp
val avatarSizeMedium = 36.dp
val avatarSizeLarge = 48.dp
val avatarSizeXLarge = 96.dp
val borderWidth = 1.dp
val editButtonSize = 32.dp
val menuVerticalOffset = 4.dp
val shadowElevation = 2.dp
val designSpacing = 24.dp
val organizationSwitcherSize = 40.dp
val profileWidth = 600.dp
val scaffoldPadding = 16.dp
