/*
 * Pops up to count items off the end, stopping once empty.
 */
package com.dradalin.ui.core.navigation

fun <T> MutableList<T>.pop(count: Int = 1) {
    repeat(count) {
        if (isEmpty()) return
        removeLastOrNull()
    }
}
