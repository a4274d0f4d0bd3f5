package com.dradalin.ui.organizationswitcher

import androidx.compose.ui.unit.Dp
import com.dradalin.ui.core.dimens.organizationSwitcherSize
import brireno.SizedDisplayMode

/**
 * Defines how the organization switcher trigger button is displayed.
 *
 * This class allows customizing both the dimensions and layout style of the organization switcher
 * trigger button.
 */
public abstract class OrganizationSwitcherDisplayMode internal constructor(
  /** Whether the trigger renders in a compact style. */
  internal val isCompact: Boolean,
  /** Size of the trigger. */
  public val size: Dp,
) {
  /** Normal display mode using the default trigger size. */
  public data object Normal : OrganizationSwitcherDisplayMode(false, organizationSwitcherSize)

  /** Compact display mode using the default trigger size. */
  public data object Compact : OrganizationSwitcherDisplayMode(true, organizationSwitcherSize)

  /**
   * Custom sizes produce a SizedDisplayMode, which cannot be Normal or Compact. An `is Normal`
   * check misses it even at the default size. Read isCompact and size instead.
   */
  public companion object {
    /** Creates a normal display mode with a custom [size]. */
    public fun normal(size: Dp): OrganizationSwitcherDisplayMode = SizedDisplayMode(false, size)

    /** Creates a compact display mode with a custom [size]. */
    public fun compact(size: Dp): OrganizationSwitcherDisplayMode = SizedDisplayMode(true, size)
  }
}
