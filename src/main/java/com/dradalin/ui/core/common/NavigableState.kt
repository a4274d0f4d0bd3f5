package com.dradalin.ui.core.common

import androidx.navigation3.runtime.NavKey

/**
 * Helps coordinate the navigation logic between screens.
 */
interface NavigableState<T> {
    /** Navigates to the destination */
    fun navigateTo(destination: NavKey)

    /** Navigates back */
    fun navigateBack()

    /**
     * Empties the whole back stack, unlike pop and popTo, which leave earlier entries in place.
     */
    fun clearBackStack()

    /** Allows you to pop n destinations from the back stack */
    fun pop(numberOfScreens: Int)

    /** Allows you to pop to a destination regardless of what that destination is */
    fun popTo(destination: T)
}
