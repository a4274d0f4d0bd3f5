/*
 * Fetches the default logo at most when all three guards pass, raising loadingState before the
 * suspending fetch and lowering it after its result is stored.
 */
package orgprofile.logo

import android.content.Context
import androidx.compose.runtime.MutableState
import com.dradalin.ui.organizationprofile.form.loadDefaultLogoFile
import java.io.File

class DefaultLogoLoader(
  private val shouldLoad: Boolean,
  private val defaultLogoUrl: String?,
  private val context: Context,
  private val fileState: MutableState<File?>,
  private val loadingState: MutableState<Boolean>,
  private val targetFileState: MutableState<File?>
) {
  suspend fun load() {
    // Runs only if loading is requested, the URL is neither null nor blank, and fileState has no
    // file yet.
    if (
      shouldLoad &&
              defaultLogoUrl?.isNotBlank() == true &&
              fileState.value == null
    ) {
      loadingState.value = true
      targetFileState.value = loadDefaultLogoFile(context, defaultLogoUrl)
      loadingState.value = false
    }
  }
}
