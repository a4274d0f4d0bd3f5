/*
 * Avatar button for the signed-in user that opens a bottom sheet with the user's name, identifier
 * and account actions. It can also show the profile, the account switcher or a full-screen auth
 * flow. Three remembered states choose what shows: sheet for the bottom sheet, page for profile or
 * switcher, and authMode for the auth flow. An effect keyed on whether the session has tasks may
 * set authMode to SessionTask. When forced MFA is no longer required, MfaDismissEffect gets a
 * callback that clears authMode. Sign-out passes shared loading and error states to SignOutEffect,
 * and the sheet displays them.
 */
package com.dradalin.ui.userbutton

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.userbutton.InvokeUnlessEffect
import app.userbutton.MfaDismissEffect
import app.userbutton.SignOutEffect
import app.userbutton.UserButtonViewTelemetry
import com.dradalin.api.Clerk
import com.dradalin.api.session.requiresForcedMfa
import com.dradalin.api.ui.ClerkTheme
import com.dradalin.api.user.fullName
import com.dradalin.ui.R
import com.dradalin.ui.auth.AuthView
import com.dradalin.ui.core.avatar.AvatarSize
import com.dradalin.ui.core.avatar.AvatarType
import com.dradalin.ui.core.avatar.AvatarView
import com.dradalin.ui.core.composition.LocalTelemetryCollector
import com.dradalin.ui.core.composition.TelemetryProvider
import com.dradalin.ui.core.dimens.horizontalPadding
import com.dradalin.ui.core.extensions.withMediumWeight
import com.dradalin.ui.theme.ClerkMaterialTheme
import com.dradalin.ui.theme.ClerkThemeOverrideProvider
import com.dradalin.ui.userprofile.UserProfileView
import com.dradalin.ui.userprofile.account.UserProfileAccountSwitcherSheet
import com.dradalin.ui.userprofile.account.UserProfileIconActionRow
import kotlinx.coroutines.launch

/** Why the user button opened the auth flow. */
enum class UserButtonAuthMode {
  /** To finish the session's pending task. */
  SessionTask,

  /** To sign in another account. */
  AddAccount,
}

/** A flow opened for the session's task closes itself once MFA is resolved, when asked to. */
fun shouldDismissAuthWhenMfaResolved(mode: UserButtonAuthMode, dismissOnResolve: Boolean): Boolean =
  dismissOnResolve && mode == UserButtonAuthMode.SessionTask

/**
 * The signed-in user's avatar; hidden without a session. Tapping it opens a sheet: the user's name
 * and identifier, Manage account, Switch account and Sign out. A session with a pending task opens
 * the auth flow on that task.
 */
@Composable
fun UserButton(modifier: Modifier = Modifier, theme: ClerkTheme? = null, dismissAuthOnMfaResolved: Boolean = true, onSignedOut: () -> Unit = {}) {
  // A null session, or a session without a user, renders nothing.
  val session by Clerk.sessionFlow.collectAsStateWithLifecycle()
  // Above the early return: signing out ends the session, and what it started must still finish.
  val sheetState = rememberModalBottomSheetState()
  val scope = rememberCoroutineScope()
  // Returning here drops everything remembered below, so sheet, page, authMode, loading and error
  // start fresh whenever a session appears again.
  val current = session ?: return
  val user = current.user ?: return
  ClerkThemeOverrideProvider(theme) {
    TelemetryProvider {
      val collector = LocalTelemetryCollector.current
      var sheet by remember { mutableStateOf(false) }
      var page by remember { mutableStateOf<String?>(null) }
      var authMode by remember { mutableStateOf<UserButtonAuthMode?>(null) }
      val loading = remember { mutableStateOf(false) }
      val error = remember { mutableStateOf<String?>(null) }
      // Keyed on Unit, so it runs once each time this part enters composition, not on
      // recomposition.
      LaunchedEffect(Unit) { UserButtonViewTelemetry(true, collector).invoke(this) }
      val hasTask = current.tasks.isNotEmpty()
      // Restarts whenever the session goes from having tasks to none, or back.
      LaunchedEffect(hasTask) { InvokeUnlessEffect(!hasTask) { authMode = UserButtonAuthMode.SessionTask }.invoke(this) }
      // Keyed only on requiresForcedMfa, so a change to authMode alone does not restart it.
      // authMode is read into a local when the effect starts.
      LaunchedEffect(current.requiresForcedMfa) {
        val mode = authMode
        if (!current.requiresForcedMfa && mode != null) MfaDismissEffect(mode, dismissAuthOnMfaResolved) { authMode = null }.invoke(this)
      }
      // Read during composition because stringResource cannot be called inside the semantics
      // lambda.
      val description = stringResource(R.string.open_user_menu)
      // The caller's modifier gets the content description and the click added, so a tap opens the
      // sheet.
      AvatarView(
        imageUrl = user.imageUrl,
        size = AvatarSize.MEDIUM,
        shape = CircleShape,
        type = AvatarType.USER,
        modifier = modifier.semantics { contentDescription = description }.clickable { sheet = true },
      )
      if (sheet) {
        ModalBottomSheet(onDismissRequest = { sheet = false }, sheetState = sheetState, containerColor = ClerkMaterialTheme.colors.background) {
          Column(Modifier.padding(horizontal = horizontalPadding)) {
            // Falls back to the username when fullName is blank, and to an empty string when there
            // is no username.
            Text(user.fullName().ifBlank { user.username.orEmpty() }, color = ClerkMaterialTheme.colors.foreground, style = ClerkMaterialTheme.typography.titleMedium.withMediumWeight())
            current.publicUserData?.identifier?.let { Text(it, color = ClerkMaterialTheme.colors.mutedForeground) }
          }
          // Closes the sheet before setting page, so the sheet and the profile do not show
          // together.
          UserProfileIconActionRow(R.drawable.ic_user, stringResource(R.string.manage_account)) {
            sheet = false
            page = "profile"
          }
          UserProfileIconActionRow(R.drawable.ic_users, stringResource(R.string.switch_account)) {
            sheet = false
            page = "switch"
          }
          // The sheet stays open while signing out. loading is raised and any earlier error is
          // cleared before SignOutEffect starts. It gets the sheet state, a callback that closes
          // the sheet and calls onSignedOut, and the two states to update. It is launched in the
          // scope created above the early return.
          UserProfileIconActionRow(R.drawable.ic_sign, stringResource(R.string.sign_out)) {
            loading.value = true
            error.value = null
            scope.launch { SignOutEffect(current, sheetState, { sheet = false; onSignedOut() }, loading, error).invoke(this) }
          }
          error.value?.let { Text(it, Modifier.padding(horizontal = horizontalPadding), color = ClerkMaterialTheme.colors.danger) }
        }
      }
      // Only "profile" and "switch" show anything. Any other value, null included, shows neither.
      when (page) {
        "profile" -> FullScreen { UserProfileView(onDismiss = { page = null }, onAddAccount = { page = null; authMode = UserButtonAuthMode.AddAccount }) }
        "switch" -> UserProfileAccountSwitcherSheet(onDismiss = { page = null }, onAddAccount = { authMode = UserButtonAuthMode.AddAccount })
      }
      // Any non-null mode opens AuthView full screen with the mode's enum name. Completing the
      // flow clears authMode. Profile's add-account clears page first, while the switcher's leaves
      // page as it is.
      authMode?.let { mode -> FullScreen { AuthView(mode = mode.name, onAuthComplete = { authMode = null }) } }
    }
  }
}

/**
 * A dialog that fills the screen. usePlatformDefaultWidth is off, so it is not narrowed to the
 * platform dialog width. onDismissRequest does nothing, so back presses do not close it, and the
 * content must close itself through its own callbacks.
 */
@Composable
private fun FullScreen(content: @Composable () -> Unit) =
  Dialog(onDismissRequest = {}, properties = DialogProperties(usePlatformDefaultWidth = false)) {
    Surface(Modifier.fillMaxSize(), color = ClerkMaterialTheme.colors.background) { content() }
  }
