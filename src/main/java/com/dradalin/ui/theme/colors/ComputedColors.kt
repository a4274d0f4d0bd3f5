package com.dradalin.ui.theme.colors

import androidx.compose.ui.graphics.Color

/**
 * Holds colors that are derived from the primary brand color.
 *
 * @property primaryPressed The color to use for primary button pressed states
 * @property border The color to use for borders and dividers
 * @property buttonBorder The color to use for button borders
 * @property inputBorder The color to use for input field borders
 * @property inputBorderFocused The color to use for input field borders when focused
 * @property dangerInputBorder The color to use for input field borders in the danger state
 * @property dangerInputBorderFocused The color to use for focused input field borders in the danger state
 * @property backgroundTransparent Transparent background
 * @property backgroundSuccess Success background
 * @property borderSuccess Success border
 * @property backgroundDanger Danger background
 * @property borderDanger Danger border
 * @property backgroundWarning Warning background
 * @property borderWarning Warning border
 */
data class ComputedColors(
    val primaryPressed: Color,
    val border: Color,
    val buttonBorder: Color,
    val inputBorder: Color,
    val inputBorderFocused: Color,
    val dangerInputBorder: Color,
    val dangerInputBorderFocused: Color,
    val backgroundTransparent: Color,
    val backgroundSuccess: Color,
    val borderSuccess: Color,
    val backgroundDanger: Color,
    val borderDanger: Color,
    val backgroundWarning: Color,
    val borderWarning: Color,
)
