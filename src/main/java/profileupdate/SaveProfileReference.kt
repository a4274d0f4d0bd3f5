/*
 * Exposes the view model's save as a three-argument function, passing the nullable first name,
 * last name and username unchanged.
 */
package profileupdate

import com.dradalin.ui.userprofile.update.UpdateProfileViewModel

internal class SaveProfileReference(
  private val model: UpdateProfileViewModel,
) : Function3<String?, String?, String?, Unit> {
  override fun invoke(firstName: String?, lastName: String?, username: String?) {
    model.save(firstName, lastName, username)
  }
}
