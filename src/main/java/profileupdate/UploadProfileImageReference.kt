/*
 * Adapts the view model's profile image upload into a plain one-argument function taking the image
 * file.
 */
package profileupdate

import com.dradalin.ui.userprofile.update.UpdateProfileViewModel
import java.io.File

internal class UploadProfileImageReference(
  private val model: UpdateProfileViewModel,
) : Function1<File, Unit> {
  override fun invoke(file: File) {
    model.uploadProfileImage(file)
  }
}
