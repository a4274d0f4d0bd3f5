/*
 * Throws IllegalStateException naming the key; its Nothing type fits any fallback branch.
 */
package com.dradalin.ui.auth

internal fun authEntryProviderUnknownScreen(key: Any?): Nothing = error("Unknown screen $key")
