package avatarmenu

import androidx.annotation.StringRes
import androidx.compose.ui.graphics.Color
import com.dradalin.api.ui.ClerkColors

/** The string resources of the avatar's edit menu, and whether it offers to remove the photo. */
data class AvatarMenuLabels(
  @StringRes val editText: Int,
  @StringRes val choosePhotoText: Int,
  @StringRes val removePhotoText: Int,
  val hasPhoto: Boolean,
)

/** What the avatar's edit menu items do. */
data class AvatarMenuCallbacks(val onEdit: () -> Unit, val onChoosePhoto: () -> Unit, val onRemovePhoto: () -> Unit)

object ColorAlias {
  /** The edit button's icon colour: the palette's foreground. */
  fun iconColor(colors: ClerkColors): Color = colors.foreground!!
}
