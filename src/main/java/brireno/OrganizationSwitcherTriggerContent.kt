/*
 * Carries the switcher trigger's display data; label and imageUrl may be null.
 */
package brireno

import com.dradalin.ui.core.avatar.AvatarType

internal data class OrganizationSwitcherTriggerContent(
  val label: String?,
  val imageUrl: String?,
  val avatarType: AvatarType,
)
