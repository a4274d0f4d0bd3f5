package profileupdate

import com.dradalin.ui.userprofile.update.UpdateProfileViewModel

internal class SaveProfileReference(
  private val model: UpdateProfileViewModel,
) : Function3<String?, String?, String?, Unit> {
  /**
   * Forwards the three nullable strings to save in the same order.
   */
  override fun invoke(p: String?, p2: String?, p3: String?) {
    model.save(p, p2, p3)
  }
}
