/*
 * Copies the URL's stream into a new file in the app cache directory and returns that file, or
 * null if any step throws.
 */
package orgprofile.logo

import android.content.Context
import java.io.File
import java.io.FileOutputStream
import java.net.URL

class LogoDownloader(private val context: Context, private val url: String) {
  suspend fun download(): File? {
    return runCatching {
        URL(url).openStream().use { inputStream ->
          val file = File(context.cacheDir, "organization_default_logo_${System.nanoTime()}.jpg")
          FileOutputStream(file).use { outputStream -> inputStream.copyTo(outputStream) }
          file
        }
      }
      .getOrNull()
  }
}
