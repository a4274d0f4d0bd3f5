/*
 * Builds the signed-in user's profile as screens on one navigation back stack, with a verification
 * sheet drawn over whichever screen is on top. UserProfileView creates the stack and wraps it in a
 * UserProfileState, then provides that state and a custom navigator through composition locals.
 * Each destination's entry wires its screen's callbacks back into the state. UserProfileState is
 * where the shown screens push and pop, and where the sheet opens and closes, so verification,
 * backup codes and leaving the profile all pass through it. UserProfileRoot reads the current user
 * and draws the root list: header, emails, phones, custom rows, security, switching accounts and
 * signing out.
 */
package com.dradalin.ui.userprofile

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation3.runtime.NavBackStack
import androidx.navigation3.runtime.NavKey
import androidx.navigation3.runtime.entryProvider
import androidx.navigation3.runtime.rememberNavBackStack
import androidx.navigation3.ui.NavDisplay
import app.session.actions.SignOutSessionAction
import com.dradalin.api.Clerk
import com.dradalin.api.emailaddress.EmailAddress
import com.dradalin.api.phonenumber.delete
import com.dradalin.api.ui.ClerkTheme
import com.dradalin.api.user.fullName
import com.dradalin.ui.R
import com.dradalin.ui.core.avatar.AvatarSize
import com.dradalin.ui.core.avatar.AvatarType
import com.dradalin.ui.core.avatar.AvatarView
import com.dradalin.ui.core.badge.Badge
import com.dradalin.ui.core.badge.ClerkBadgeType
import com.dradalin.ui.core.dimens.horizontalPadding
import com.dradalin.ui.core.dimens.spacingSmall
import com.dradalin.ui.core.extensions.withMediumWeight
import com.dradalin.ui.core.menu.DropDownItem
import com.dradalin.ui.core.menu.ItemMoreMenu
import com.dradalin.ui.core.navigation.rememberEntryDecorators
import com.dradalin.ui.core.scaffold.ClerkThemedProfileScaffold
import com.dradalin.ui.theme.ClerkMaterialTheme
import com.dradalin.ui.theme.ClerkThemeOverrideProvider
import com.dradalin.ui.userprofile.account.UserProfileAccountSwitcherSheet
import com.dradalin.ui.userprofile.account.UserProfileIconActionRow
import com.dradalin.ui.userprofile.common.UserProfileButtonRow
import com.dradalin.ui.userprofile.custom.CustomRouteNavKey
import com.dradalin.ui.userprofile.custom.CustomRowView
import com.dradalin.ui.userprofile.custom.LocalUserProfileCustomNavigator
import com.dradalin.ui.userprofile.custom.UserProfileCustomNavigator
import com.dradalin.ui.userprofile.custom.UserProfileCustomRow
import com.dradalin.ui.userprofile.custom.UserProfileSection
import com.dradalin.ui.userprofile.custom.inSection
import com.dradalin.ui.userprofile.email.EmailAction
import com.dradalin.ui.userprofile.email.EmailViewModel
import com.dradalin.ui.userprofile.email.UserProfileAddEmailView
import com.dradalin.ui.userprofile.email.UserProfileEmailSection
import com.dradalin.ui.userprofile.phone.UserProfileAddPhoneView
import com.dradalin.ui.userprofile.account.UserProfileDeleteAccountConfirmationView
import com.dradalin.ui.userprofile.mfa.AddMfaCallbacks
import com.dradalin.ui.userprofile.mfa.UserProfileAddMfaView
import com.dradalin.ui.userprofile.mfa.ViewType
import com.dradalin.ui.userprofile.security.BackupCodesView
import com.dradalin.ui.userprofile.security.MfaType
import com.dradalin.ui.userprofile.security.UserProfileSecuritySection
import com.dradalin.ui.userprofile.security.toVerifyMode
import com.dradalin.ui.userprofile.update.UserProfileUpdateView
import com.dradalin.ui.userprofile.verify.Mode
import com.dradalin.ui.userprofile.verify.UserProfileVerifyBottomSheetContent
import com.dradalin.ui.userprofile.verify.VerifyBottomSheetMode
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable

/** The screens of the user profile. */
@Serializable
sealed interface UserProfileDestination : NavKey {
  /**
   * The first screen, which the back action never pops; backing out of it calls onDismiss instead.
   */
  @Serializable data object Root : UserProfileDestination

  @Serializable data object UpdateProfile : UserProfileDestination

  /**
   * Pushed from the root; verify pops it before opening the sheet, so the sheet appears over the
   * screen beneath.
   */
  @Serializable data object AddEmail : UserProfileDestination

  /**
   * Pushed from the root or from the SMS second-factor step, and popped by verify just like
   * AddEmail.
   */
  @Serializable data object AddPhone : UserProfileDestination

  /** Add a second factor of the [ViewType] named [type]. */
  @Serializable data class AddMfa(val type: String) : UserProfileDestination

  /**
   * showBackupCodes pushes it directly above Root, so leaving it returns to the root.
   */
  @Serializable data class BackupCodes(val codes: List<String>) : UserProfileDestination

  /**
   * Errors that the confirmation screen reports are shown below it by this destination's entry.
   */
  @Serializable data object DeleteAccount : UserProfileDestination
}

/** The user profile's navigation, and the verification sheet it shows over its screens. */
class UserProfileState(val backStack: NavBackStack<NavKey>, private val onDismiss: () -> Unit) {
  /** What the verification sheet verifies; null while it is closed. */
  var verifyMode by mutableStateOf<VerifyBottomSheetMode?>(null)

  /**
   * Pushes on top without looking at the current top; the new entry is what NavDisplay shows and
   * what the next back removes.
   */
  fun navigateTo(destination: NavKey) {
    backStack.add(destination)
  }

  /** Back one screen; at the root, leaves the profile. */
  fun onUserProfileNavigateBack() {
    // The size check keeps Root on the stack: from [Root] this calls onDismiss rather than
    // emptying the stack.
    if (backStack.size > 1) backStack.removeLastOrNull() else onDismiss()
  }

  fun popToRoot() {
    // Pops until only the first entry, Root, remains; on [Root] alone it does nothing.
    while (backStack.size > 1) backStack.removeLastOrNull()
  }

  /** Shows new backup codes over the root. */
  fun showBackupCodes(codes: List<String>) {
    // Popping first makes the codes replace the flow that produced them: [Root, AddMfa(Sms)]
    // becomes [Root, BackupCodes(codes)], so Done or back lands on the root.
    popToRoot()
    navigateTo(UserProfileDestination.BackupCodes(codes))
  }

  /** Verifies [mode] in the sheet over the screen that asked; a screen that added the address is left first. */
  fun verify(mode: Mode) {
    // Only the top entry is checked: [Root, AddEmail] becomes [Root] and the sheet opens over the
    // root, while [Root, AddMfa] is left as it is.
    if (backStack.lastOrNull().let { it == UserProfileDestination.AddEmail || it == UserProfileDestination.AddPhone }) backStack.removeLastOrNull()
    // A non-null mode is what makes UserProfileView draw the sheet; setting it back to null closes
    // it.
    verifyMode = mode.toVerifyMode()
  }
}

/**
 * Screens read the state from this local instead of through parameters; reading it where
 * UserProfileView provides nothing throws.
 */
val LocalUserProfileState = staticCompositionLocalOf<UserProfileState> { error("No UserProfileState provided") }

/**
 * The signed-in user's account: profile, email addresses, phone numbers, security, the app's own
 * rows and routes, switching accounts and signing out.
 */
@Composable
fun UserProfileView(
  modifier: Modifier = Modifier,
  theme: ClerkTheme? = null,
  onDismiss: () -> Unit = {},
  customRows: List<UserProfileCustomRow> = emptyList(),
  customRouteContent: (@Composable (routeKey: String) -> Unit)? = null,
  onAddAccount: () -> Unit = {},
) {
  ClerkThemeOverrideProvider(theme) {
    // The stack starts holding only Root.
    val stack = rememberNavBackStack(UserProfileDestination.Root)
    // Keyed on the stack, so the state, and the onDismiss it captured, are rebuilt only when a new
    // stack is made.
    val state = remember(stack) { UserProfileState(stack, onDismiss) }
    val navigator = remember(stack) {
      // Custom routes push a CustomRouteNavKey for their key onto the same stack, so back,
      // pop-to-root and the sheet work for them as for the built-in screens.
      UserProfileCustomNavigator({ state.navigateTo(CustomRouteNavKey(it)) }, state::popToRoot, state::onUserProfileNavigateBack)
    }
    CompositionLocalProvider(LocalUserProfileState provides state, LocalUserProfileCustomNavigator provides navigator) {
      // System back goes through onUserProfileNavigateBack, so back on the root dismisses the
      // profile instead of emptying the stack.
      NavDisplay(
        backStack = stack,
        modifier = modifier.fillMaxSize(),
        onBack = state::onUserProfileNavigateBack,
        entryDecorators = rememberEntryDecorators(),
        entryProvider =
          entryProvider {
            // The filter keeps every row when customRouteContent is given and none when it is
            // null, because a row's tap opens a route that would otherwise draw nothing.
            entry<UserProfileDestination.Root> { UserProfileRoot(state, customRows.filter { customRouteContent != null }, onAddAccount) }
            entry<UserProfileDestination.UpdateProfile> { UserProfileUpdateView(onBack = state::onUserProfileNavigateBack) }
            // Both add screens report verification through verify, which pops them, so after
            // adding an address the user is back on the previous screen with the sheet open.
            entry<UserProfileDestination.AddEmail> { UserProfileAddEmailView(onModeChange = state::verify, onBack = state::onUserProfileNavigateBack) }
            entry<UserProfileDestination.AddPhone> { UserProfileAddPhoneView(onVerifyRequested = state::verify, onBack = state::onUserProfileNavigateBack) }
            // Going to the chooser and dismissing it both go back one screen, and the dismissal's
            // message is dropped; verification opens the sheet over this screen, since verify does
            // not pop AddMfa.
            entry<UserProfileDestination.AddMfa> { key ->
              ClerkThemedProfileScaffold(title = stringResource(R.string.set_up_two_step_verification), onBack = state::onUserProfileNavigateBack) {
                // valueOf throws IllegalArgumentException unless the type is exactly a ViewType
                // constant name, so "sms" fails where "Sms" works.
                UserProfileAddMfaView(
                  ViewType.valueOf(key.type),
                  AddMfaCallbacks(
                    onNavigateToChooseMethod = state::onUserProfileNavigateBack,
                    onBackupCodesGenerated = { state.showBackupCodes(it) },
                    onChooseMethodDismissed = { state.onUserProfileNavigateBack() },
                    onNavigateToAddPhoneNumber = { state.navigateTo(UserProfileDestination.AddPhone) },
                    onVerifyModeSelected = state::verify,
                  ),
                )
              }
            }
            entry<UserProfileDestination.BackupCodes> { key ->
              ClerkThemedProfileScaffold(title = stringResource(R.string.backup_codes), onBack = state::onUserProfileNavigateBack) {
                // The factor shown with the codes comes from the current user: TOTP enabled gives
                // AuthenticatorApp, while false or no user gives PhoneCode.
                BackupCodesView(key.codes.toImmutableList(), if (Clerk.user?.totpEnabled == true) MfaType.AuthenticatorApp else MfaType.PhoneCode, onDone = state::onUserProfileNavigateBack)
              }
            }
            entry<UserProfileDestination.DeleteAccount> {
              // Remembered per entry, so the message is gone when the screen leaves the
              // composition and reappears only on a new failure.
              var error by remember { mutableStateOf<String?>(null) }
              Column {
                UserProfileDeleteAccountConfirmationView(onError = { error = it }, onBack = state::onUserProfileNavigateBack)
                // Drawn below the confirmation screen in the danger colour, and only while a
                // message is set.
                error?.let { Text(it, Modifier.padding(horizontal = horizontalPadding), color = ClerkMaterialTheme.colors.danger) }
              }
            }
            // Draws nothing when no customRouteContent was given.
            entry<CustomRouteNavKey> { customRouteContent?.invoke(it.routeKey) }
          },
      )
      // The sheet sits outside NavDisplay, so it stays over the top screen while the stack changes
      // beneath it.
      state.verifyMode?.let { mode ->
        ModalBottomSheet(onDismissRequest = { state.verifyMode = null }, containerColor = ClerkMaterialTheme.colors.background) {
          Column(Modifier.padding(horizontal = horizontalPadding)) {
            // The sheet closes before codes are handled; a null list only closes it, while a list
            // pops to Root and pushes BackupCodes.
            UserProfileVerifyBottomSheetContent(mode, onBackupCodes = { codes -> state.verifyMode = null; codes?.let(state::showBackupCodes) }, onCancel = { state.verifyMode = null })
          }
        }
      }
    }
  }
}

/**
 * Draws nothing while no user is present. A failed email action's message takes precedence over a
 * security error in the single error banner, and closing the banner clears both.
 */
@Composable
private fun UserProfileRoot(state: UserProfileState, customRows: List<UserProfileCustomRow>, onAddAccount: () -> Unit) {
  val user by Clerk.userFlow.collectAsStateWithLifecycle()
  // The early return comes before anything else is remembered, so with no user the account
  // switcher cannot open either.
  val current = user ?: return
  val emailModel: EmailViewModel = viewModel()
  val emailState by emailModel.state.collectAsStateWithLifecycle()
  // The address whose menu was used last; email actions act on this value, since the action itself
  // carries only its id.
  var selected by remember { mutableStateOf<EmailAddress?>(null) }
  var switching by remember { mutableStateOf(false) }
  var securityError by remember { mutableStateOf<String?>(null) }
  val scope = rememberCoroutineScope()
  val openRoute: (UserProfileCustomRow) -> Unit = { state.navigateTo(CustomRouteNavKey(it.routeKey)) }
  ClerkThemedProfileScaffold(
    title = stringResource(R.string.account),
    onBack = state::onUserProfileNavigateBack,
    errorMessage = (emailState as? EmailViewModel.State.Failure)?.message ?: securityError,
    onErrorClose = {
      emailModel.state.value = EmailViewModel.State.Idle
      securityError = null
    },
    contentPadding = spacingSmall,
  ) {
    Row(Modifier.fillMaxWidth().padding(horizontal = horizontalPadding), verticalAlignment = Alignment.CenterVertically) {
      AvatarView(imageUrl = current.imageUrl, size = AvatarSize.LARGE, shape = CircleShape, type = AvatarType.USER)
      Column(Modifier.weight(1f).padding(horizontal = spacingSmall)) {
        // Falls back to the username when the full name is blank, and to an empty string when
        // there is no username.
        Text(current.fullName().ifBlank { current.username.orEmpty() }, color = ClerkMaterialTheme.colors.foreground, style = ClerkMaterialTheme.typography.titleMedium.withMediumWeight())
        // Only an address whose id equals primaryEmailAddressId is shown; with no match there is
        // no second line.
        current.emailAddresses.firstOrNull { it.id == current.primaryEmailAddressId }?.let { Text(it.emailAddress, color = ClerkMaterialTheme.colors.mutedForeground) }
      }
      TextButton(onClick = { state.navigateTo(UserProfileDestination.UpdateProfile) }) { Text(stringResource(R.string.edit)) }
    }
    // Custom rows go in this order: Profile start, emails, phones, Profile end, Security start,
    // the security section, Security end.
    customRows.inSection(UserProfileSection.Profile, start = true).forEach { CustomRowView(it, { openRoute(it) }) }
    UserProfileEmailSection(
      list = current.emailAddresses.toImmutableList(),
      onEmailAction = { action ->
        val address = selected ?: return@UserProfileEmailSection
        when (action) {
          EmailAction.VERIFY -> state.verify(Mode.Email(address))
          EmailAction.SET_PRIMARY -> emailModel.setAsPrimary(address)
          EmailAction.REMOVE -> emailModel.remove(address)
        }
      },
      onAddClick = { state.navigateTo(UserProfileDestination.AddEmail) },
      onEmailSelected = { selected = it },
    )
    Text(stringResource(R.string.phone_numbers).uppercase(), Modifier.padding(horizontal = horizontalPadding, vertical = spacingSmall), color = ClerkMaterialTheme.colors.mutedForeground, style = ClerkMaterialTheme.typography.bodySmall)
    // Every phone number gets a row, with an Unverified badge until it is verified.
    current.phoneNumbers.forEach { phone ->
      Row(Modifier.fillMaxWidth().padding(horizontal = horizontalPadding), verticalAlignment = Alignment.CenterVertically) {
        Text(phone.phoneNumber, Modifier.weight(1f), color = ClerkMaterialTheme.colors.foreground)
        if (!phone.verified) Badge(stringResource(R.string.unverified), type = ClerkBadgeType.Warning)
        ItemMoreMenu(
          items = persistentListOf(DropDownItem(EmailAction.VERIFY, stringResource(R.string.verify), isHidden = phone.verified), DropDownItem(EmailAction.REMOVE, stringResource(R.string.remove_phone_number), danger = true)),
          onItemSelected = { action -> if (action == EmailAction.VERIFY) state.verify(Mode.Phone(phone)) else scope.launch { phone.delete() } },
        )
      }
    }
    UserProfileButtonRow(text = stringResource(R.string.add_phone_number), onClick = { state.navigateTo(UserProfileDestination.AddPhone) })
    customRows.inSection(UserProfileSection.Profile, start = false).forEach { CustomRowView(it, { openRoute(it) }) }
    customRows.inSection(UserProfileSection.Security, start = true).forEach { CustomRowView(it, { openRoute(it) }) }
    // The chosen factor's name becomes the AddMfa type, which the AddMfa entry turns back into a
    // ViewType.
    UserProfileSecuritySection(
      onAddMfa = { state.navigateTo(UserProfileDestination.AddMfa(it.name)) },
      onBackupCodes = state::showBackupCodes,
      onDeleteAccount = { state.navigateTo(UserProfileDestination.DeleteAccount) },
      onError = { securityError = it },
    )
    customRows.inSection(UserProfileSection.Security, start = false).forEach { CustomRowView(it, { openRoute(it) }) }
    UserProfileIconActionRow(iconRes = R.drawable.ic_users, label = stringResource(R.string.switch_account), onClick = { switching = true })
    UserProfileIconActionRow(iconRes = R.drawable.ic_sign, label = stringResource(R.string.sign_out)) {
      // Signing out needs the current session's id; with no session the tap does nothing.
      val sessionId = Clerk.sessionFlow.value?.id ?: return@UserProfileIconActionRow
      scope.launch { SignOutSessionAction(sessionId) }
    }
  }
  // Drawn after the scaffold, so it lies over the whole root; dismissing it clears the flag that
  // opened it.
  if (switching) UserProfileAccountSwitcherSheet(onDismiss = { switching = false }, onAddAccount = onAddAccount)
}
