package com.dradalin.ui.organizationprofile.form

import android.content.Context
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.dradalin.ui.R
import com.dradalin.ui.core.input.ClerkTextField
import java.io.File

/** A name and slug typed into the organization form. */
class OrganizationFormFields(val name: String, val slug: String)

/** A slug made of the name: lower case, each run of other characters a dash. */
internal fun slugOf(name: String) = name.lowercase().replace(Regex("[^a-z0-9]+"), "-").trim('-')

/** The name (starting as [initialName]) and slug fields; the slug follows the name until it is edited. Returns what they hold. */
@Composable
internal fun OrganizationNameSlugFields(initialName: String = ""): OrganizationFormFields {
  var name by rememberSaveable { mutableStateOf(initialName) }
  var slug by rememberSaveable { mutableStateOf<String?>(null) }
  ClerkTextField(fieldValue = name, onValueChanged = { name = it }, modifier = Modifier.fillMaxWidth(), fieldLabel = stringResource(R.string.organization_name))
  val shownSlug = slug ?: slugOf(name)
  ClerkTextField(fieldValue = shownSlug, onValueChanged = { slug = it }, modifier = Modifier.fillMaxWidth(), fieldLabel = stringResource(R.string.slug))
  return OrganizationFormFields(name.trim(), shownSlug.trim())
}

/** Opens the system image picker; the picked image arrives as a cache file. */
@Composable
internal fun rememberLogoPicker(onPicked: (File) -> Unit): () -> Unit {
  val context = LocalContext.current
  val launcher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri -> uri?.let { copyToCache(context, it) }?.let(onPicked) }
  return { launcher.launch("image/*") }
}

/** Copies the picked image into the cache, where it can be uploaded from; null when it can't. */
private fun copyToCache(context: Context, uri: Uri): File? =
  runCatching {
      val file = File(context.cacheDir, "organization_logo_${System.nanoTime()}")
      context.contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
      file
    }
    .getOrNull()
