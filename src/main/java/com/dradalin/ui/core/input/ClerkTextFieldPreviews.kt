/*
 * Previews ClerkTextField in seven configurations that combine a left search icon, a right cross
 * icon, a placeholder, and an empty or filled value, each with a label and supporting text. The
 * same seven are rendered twice: once in a plain Column that passes enabled = true, and once as
 * LazyColumn items registered by addPreviewItems, which omits enabled and so takes the component's
 * default. Every field has its own private change handler that discards the value. The two sets
 * use separate handler functions, so either list can be edited without touching the other.
 */
package com.dradalin.ui.core.input

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import com.dradalin.ui.R
import com.dradalin.ui.core.dimens.contentPadding
import com.dradalin.ui.core.dimens.itemSpacing
import com.dradalin.ui.theme.ClerkMaterialTheme

/**
 * A Column composes every field up front, whereas the lazy version below composes only the items
 * that fit in its viewport.
 */
@Preview
@Composable
private fun fieldColumnPreviewContent() {
    // spacedBy with CenterVertically puts itemSpacing between fields and centres the whole group
    // when the column is taller than its content.
    Column(
        modifier = Modifier.background(ClerkMaterialTheme.colors.background).padding(contentPadding),
        verticalArrangement = Arrangement.spacedBy(itemSpacing, Alignment.CenterVertically),
        horizontalAlignment = Alignment.Start,
    ) {
        // Cross icon on right side
        ClerkTextField(
            fieldValue = "Input",
            onValueChanged = ::ignoreCrossDisabledValue,
            iconRight = R.drawable.ic_cross,
            fieldLabel = "Label",
            supportingText = "Supporting text",
            enabled = true,
        )

        // Cross icon on right side when empty
        ClerkTextField(
            fieldValue = "",
            onValueChanged = ::ignoreEmptyCrossDisabledValue,
            iconRight = R.drawable.ic_cross,
            fieldLabel = "Label",
            supportingText = "Supporting text",
            enabled = true,
        )

        // With label and placeholder
        ClerkTextField(
            fieldValue = "Input",
            onValueChanged = ::ignoreLabelPlaceholderValue,
            fieldLabel = "Label",
            placeHolder = "Placeholder",
            supportingText = "Supporting text",
            enabled = true,
        )

        // Search icon on left side when empty
        ClerkTextField(
            fieldValue = "",
            onValueChanged = ::ignoreSearchDisabledValue,
            iconLeft = R.drawable.ic_search,
            fieldLabel = "Label",
            supportingText = "Supporting text",
            enabled = true,
        )

        // Search icon on left side and cross on right
        ClerkTextField(
            fieldValue = "Input",
            onValueChanged = ::ignoreSearchCrossDisabledValue,
            iconLeft = R.drawable.ic_search,
            iconRight = R.drawable.ic_cross,
            fieldLabel = "Label",
            supportingText = "Supporting text",
            enabled = true,
        )

        // Search icon on left side and cross on right when empty
        ClerkTextField(
            fieldValue = "",
            onValueChanged = ::ignoreSearchCrossEmptyDisabledValue,
            iconLeft = R.drawable.ic_search,
            iconRight = R.drawable.ic_cross,
            fieldLabel = "Label",
            supportingText = "Supporting text",
            enabled = true,
        )

        // No icons
        ClerkTextField(
            fieldValue = "Input",
            onValueChanged = ::ignoreLabelDisabledValue,
            fieldLabel = "Label",
            supportingText = "Supporting text",
            enabled = true,
        )
    }
}

/**
 * Discard handlers for the Column preview, one per field; all the fields that use them are passed
 * enabled = true, and each handler ignores its argument.
 */
private fun ignoreCrossDisabledValue(value: String) {}

private fun ignoreEmptyCrossDisabledValue(value: String) {}

private fun ignoreLabelPlaceholderValue(value: String) {}

private fun ignoreSearchDisabledValue(value: String) {}

private fun ignoreSearchCrossDisabledValue(value: String) {}

private fun ignoreSearchCrossEmptyDisabledValue(value: String) {}

private fun ignoreLabelDisabledValue(value: String) {}

/**
 * Renders the same seven configurations as LazyColumn items, so the field can be seen inside a
 * scrolling list container.
 */
@Preview
@Composable
private fun lazyColumnPreviewContent() {
    // No horizontalAlignment is given here, so items fall back to LazyColumn's default start
    // alignment, matching the explicit Alignment.Start on the Column.
    LazyColumn(
        modifier = Modifier.background(ClerkMaterialTheme.colors.background).padding(contentPadding),
        verticalArrangement = Arrangement.spacedBy(itemSpacing, Alignment.CenterVertically),
    ) {
        // The LazyListScope receiver is handed over explicitly as this, which lets the item
        // builders live in an ordinary function outside the composable.
        addPreviewItems(this)
    }
}

/**
 * Not a composable: it only registers item lambdas on the scope, and their content is composed
 * later, when the list lays those items out.
 */
private fun addPreviewItems(scope: LazyListScope) {
    // with makes each item call resolve against the given scope, just as an extension receiver on
    // LazyListScope would.
    with(scope) {
        // Cross icon on right side
        item {
            // Unlike the Column versions, enabled is left out here, so every list field uses
            // ClerkTextField's default for that parameter.
            ClerkTextField(
                fieldValue = "Input",
                onValueChanged = ::ignoreCrossLabelValue,
                iconRight = R.drawable.ic_cross,
                fieldLabel = "Label",
                supportingText = "Supporting text",
            )
        }

        // Cross icon on right side when empty
        item {
            ClerkTextField(
                fieldValue = "",
                onValueChanged = ::ignoreCrossValue,
                iconRight = R.drawable.ic_cross,
                fieldLabel = "Label",
                supportingText = "Supporting text",
            )
        }

        // With label and placeholder
        item {
            ClerkTextField(
                fieldValue = "Input",
                onValueChanged = ::ignorePlaceholderValue,
                fieldLabel = "Label",
                placeHolder = "Placeholder",
                supportingText = "Supporting text",
            )
        }

        // Search icon on left side when empty
        item {
            ClerkTextField(
                fieldValue = "",
                onValueChanged = ::ignoreSearchValue,
                iconLeft = R.drawable.ic_search,
                fieldLabel = "Label",
                supportingText = "Supporting text",
            )
        }

        // Search icon on left side and cross on right
        item {
            ClerkTextField(
                fieldValue = "Input",
                onValueChanged = ::ignoreBothIconsValue,
                iconLeft = R.drawable.ic_search,
                iconRight = R.drawable.ic_cross,
                fieldLabel = "Label",
                supportingText = "Supporting text",
            )
        }

        // Search icon on left side and cross on right when empty
        item {
            ClerkTextField(
                fieldValue = "",
                onValueChanged = ::ignoreSearchCrossValue,
                iconLeft = R.drawable.ic_search,
                iconRight = R.drawable.ic_cross,
                fieldLabel = "Label",
                supportingText = "Supporting text",
            )
        }

        // No icons
        item {
            ClerkTextField(
                fieldValue = "Input",
                onValueChanged = ::ignoreLabelValue,
                fieldLabel = "Label",
                supportingText = "Supporting text",
            )
        }
    }
}

/**
 * Separate discard handlers for the lazy list, kept apart from the Column's; each receives the
 * changed text and ignores it.
 */
private fun ignoreCrossLabelValue(value: String) {}

private fun ignoreCrossValue(value: String) {}

private fun ignorePlaceholderValue(value: String) {}

private fun ignoreSearchValue(value: String) {}

private fun ignoreBothIconsValue(value: String) {}

private fun ignoreSearchCrossValue(value: String) {}

private fun ignoreLabelValue(value: String) {}
