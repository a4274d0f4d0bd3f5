/*
 * Wraps three caller-supplied lambdas so custom destination content can navigate; each method only
 * forwards its call.
 */
package com.dradalin.ui.organizationprofile.custom

/** Navigation API provided to custom OrganizationProfile destination content. */
public class OrganizationProfileCustomNavigator
/**
 * Internal, so only this module builds navigators and decides what each lambda does.
 */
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
