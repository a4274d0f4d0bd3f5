/*
 * Public handle that custom destination content uses to navigate; push, popToRoot and navigateBack
 * each forward to a lambda passed through the internal constructor.
 */
package com.dradalin.ui.userprofile.custom

public class UserProfileCustomNavigator
internal constructor(
  private val pushAction: (String) -> Unit,
  private val popToRootAction: () -> Unit,
  private val navigateBackAction: () -> Unit,
) {
  public fun push(routeKey: String) {
    pushAction(routeKey)
  }

  public fun popToRoot() {
    popToRootAction()
  }

  public fun navigateBack() {
    navigateBackAction()
  }
}
