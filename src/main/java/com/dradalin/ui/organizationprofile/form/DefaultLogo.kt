package com.dradalin.ui.organizationprofile.form

import android.content.Context
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import orgprofile.logo.LogoDownloader

/** Downloads the logo at [url] into the cache, off the main thread; null when it can't. */
suspend fun loadDefaultLogoFile(context: Context, url: String): File? =
  withContext(Dispatchers.IO) { LogoDownloader(context, url).download() }
