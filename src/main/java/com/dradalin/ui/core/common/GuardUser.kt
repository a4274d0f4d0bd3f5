/*
 * Runs block with the current Clerk user, or calls userDoesNotExist instead when none exists.
 */
package com.dradalin.ui.core.common

import com.dradalin.api.Clerk
import com.dradalin.api.user.User

internal fun guardUser(userDoesNotExist: () -> Unit, block: (User) -> Unit) {
    val user = Clerk.user

    if (user == null) {
        userDoesNotExist()
        return
    }

    block(user)
}
