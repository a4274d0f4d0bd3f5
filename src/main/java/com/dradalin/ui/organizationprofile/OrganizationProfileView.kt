/*
 * Builds the organization management screen out of a theme override, a telemetry provider and a
 * content layer that reads the current membership, organization, session and user from Clerk. The
 * content runs refresh, telemetry and missing-organization effects, then shows a NavDisplay over
 * one back stack that starts at Root. Each registered entry pushes or pops that stack, and Leave
 * and Delete finish through onOrganizationLeft. An invite that finishes bumps a counter held by
 * the NavDisplay, and that new value reaches the Members entry. Back at the root calls onDismiss
 * only when dismissible; otherwise back pops one entry.
 */
package com.dradalin.ui.organizationprofile

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation3.runtime.EntryProviderScope
import androidx.navigation3.runtime.NavBackStack
import androidx.navigation3.runtime.NavKey
import androidx.navigation3.runtime.entryProvider
import androidx.navigation3.runtime.rememberNavBackStack
import androidx.navigation3.ui.NavDisplay
import app.effects2.NoOrganizationEffect
import app.effects2.OrganizationProfileViewEffect
import app.effects2.PopBackStackEffect
import app.effects2.RefreshClientEffect
import com.dradalin.api.Clerk
import com.dradalin.api.organizations.Organization
import com.dradalin.api.organizations.OrganizationMembership
import com.dradalin.api.ui.ClerkTheme
import com.dradalin.ui.core.composition.LocalTelemetryCollector
import com.dradalin.ui.core.composition.TelemetryProvider
import com.dradalin.ui.core.footer.DevelopmentModeWarningBox
import com.dradalin.ui.core.navigation.rememberEntryDecorators
import com.dradalin.ui.organizationprofile.actions.OrganizationProfileActionConfirmationView
import com.dradalin.ui.organizationprofile.actions.OrganizationProfileConfirmationAction
import com.dradalin.ui.organizationprofile.custom.OrganizationProfileCustomNavigator
import com.dradalin.ui.organizationprofile.custom.OrganizationProfileCustomRouteNavKey
import com.dradalin.ui.organizationprofile.custom.OrganizationProfileCustomRow
import com.dradalin.ui.organizationprofile.custom.localOrganizationProfileCustomNavigator
import com.dradalin.ui.organizationprofile.domains.OrganizationVerifiedDomainsView
import com.dradalin.ui.organizationprofile.invite.OrganizationInviteMembersView
import com.dradalin.ui.organizationprofile.members.OrganizationMembersView
import com.dradalin.ui.organizationprofile.root.OrganizationProfileAction
import com.dradalin.ui.organizationprofile.root.OrganizationProfileRootView
import com.dradalin.ui.organizationprofile.update.OrganizationProfileUpdateProfileView
import com.dradalin.ui.theme.ClerkThemeOverrideProvider
import kotlinx.collections.immutable.toImmutableList

/**
 * An embeddable view that handles all the necessary flows and screens for managing an organization.
 *
 * This view provides a complete set of screens for organization management, including:
 * - An **Organization Profile** screen for managing organization details
 * - A **Members** screen for listing and managing organization members
 * - An **Invite Members** screen for sending invitations to new members
 * - **Verified Domains** management for organization domain verification
 * - Confirmation screens for leaving or deleting the organization
 *
 * By default, the view will automatically display the screen for the user's currently active
 * organization.
 *
 * **Usage:**
 * ```kotlin
 * OrganizationProfileView(
 *     modifier = Modifier.fillMaxSize()
 * )
 * ```
 *
 * @see OrganizationProfileDestination
 * @see OrganizationMembersView
 * @see OrganizationInviteMembersView
 * @see OrganizationVerifiedDomainsView
 */
@Composable
fun OrganizationProfileView(
  modifier: Modifier = Modifier,
  theme: ClerkTheme? = null,
  dismissible: Boolean = true,
  customRows: List<OrganizationProfileCustomRow> = emptyList(),
  customRouteContent: (@Composable (routeKey: String) -> Unit)? = null,
  onDismiss: () -> Unit = {},
  onOrganizationLeft: () -> Unit = onDismiss,
) {
  // The theme override wraps the telemetry provider, so every screen below uses the overridden
  // theme. Because onOrganizationLeft defaults to onDismiss, leaving or deleting closes the view
  // unless the caller passes a different callback.
  ClerkThemeOverrideProvider(theme) { telemetryContent(onDismiss, modifier, dismissible, customRows, customRouteContent, onOrganizationLeft) }
}

/**
 * The entry provider is rebuilt on each recomposition of this function, so every entry gets the
 * current refreshCounter value and the current callbacks.
 */
@Composable
fun OrganizationProfileNavDisplay(
  stack: NavBackStack<NavKey>,
  organization: Organization,
  membership: OrganizationMembership?,
  dismissible: Boolean,
  customRows: List<OrganizationProfileCustomRow>,
  customRouteContent: (@Composable (routeKey: String) -> Unit)?,
  modifier: Modifier = Modifier,
  onDismiss: () -> Unit,
  onOrganizationLeft: () -> Unit,
) {
  // The counter lives as long as this NavDisplay stays in composition. It starts at 0 and becomes
  // 1 after the first finished invite. If the organization becomes null, this composable leaves
  // composition and the count starts again from 0.
  val refreshCounter = remember { mutableIntStateOf(0) }
  val entryProvider =
    entryProvider {
      addOrganizationProfileEntries(
        stack = stack,
        organization = organization,
        membership = membership,
        dismissible = dismissible,
        onDismiss = onDismiss,
        refreshCounter = refreshCounter.intValue,
        onIncrementRefreshCounter = { refreshCounter.intValue++ },
        customRows = customRows,
        customRouteContent = customRouteContent,
        onOrganizationLeft = onOrganizationLeft,
      )
    }

  // NavDisplay handles back only with an entry behind the root; at the root, back dismisses.
  BackHandler(enabled = dismissible && stack.size == 1) { handleBackPress(stack, dismissible, onDismiss) }
  // The remember keys mean a new back lambda is created only when stack, dismissible or onDismiss
  // changes.
  NavDisplay(
    backStack = stack,
    modifier = modifier,
    onBack = remember(stack, dismissible, onDismiss) {
      {
        handleBackPress(stack, dismissible, onDismiss)
      }
    },
    entryDecorators = rememberEntryDecorators(),
    transitionSpec = { forwardTransition(this) },
    popTransitionSpec = {
      backwardTransition(this)
    },
    predictivePopTransitionSpec = { indexedTransition(this, it) },
    entryProvider = entryProvider,
  )
}

/**
 * Launches OrganizationProfileViewEffect in a coroutine keyed on the given id. A new id cancels
 * the running effect and starts a fresh one. The caller passes the organization id here, its
 * non-null state as recordTelemetry, and an empty fallback.
 */
@Composable
fun OrganizationProfileEffects(sessionId: String?, dismissible: Boolean, onMissing: () -> Unit) {
  val telemetryCollector = LocalTelemetryCollector.current
  LaunchedEffect(sessionId) {
    OrganizationProfileViewEffect(
      recordTelemetry = dismissible,
      collector = telemetryCollector,
      fallback = onMissing,
    ).invoke(this)
  }
}

/**
 * Registers one entry per destination. Every non-root screen leaves by removeLastOrNull, except
 * Leave and Delete, which complete through onOrganizationLeft and leave the stack as it is.
 */
fun EntryProviderScope<NavKey>.addOrganizationProfileEntries(
  stack: NavBackStack<NavKey>,
  organization: Organization,
  membership: OrganizationMembership?,
  dismissible: Boolean,
  onDismiss: () -> Unit,
  refreshCounter: Int,
  onIncrementRefreshCounter: () -> Unit,
  customRows: List<OrganizationProfileCustomRow>,
  customRouteContent: (@Composable (routeKey: String) -> Unit)?,
  onOrganizationLeft: () -> Unit,
) {
  entry<OrganizationProfileDestination.Root> {
    // The fourth argument pushes UpdateProfile directly. The action callback maps each root action
    // to its destination.
    OrganizationProfileRootView(
      organization,
      membership,
      onDismiss,
      { stack.add(OrganizationProfileDestination.UpdateProfile) },
      { action ->
        val destination =
          when (action) {
            OrganizationProfileAction.Members -> OrganizationProfileDestination.Members
            OrganizationProfileAction.VerifiedDomains -> OrganizationProfileDestination.VerifiedDomains
            OrganizationProfileAction.UpdateProfile -> OrganizationProfileDestination.UpdateProfile
            OrganizationProfileAction.LeaveOrganization -> OrganizationProfileDestination.LeaveOrganization
            OrganizationProfileAction.DeleteOrganization -> OrganizationProfileDestination.DeleteOrganization
          }
        // stack.add does not check for an existing entry, so each action adds one more entry, even
        // for a destination already on the stack.
        stack.add(destination)
      },
      showBack = dismissible,
      customRows = (if (customRouteContent != null) customRows else emptyList()).toImmutableList(),
      onCustomRoute =
        if (customRouteContent != null) {
          { route -> stack.add(OrganizationProfileCustomRouteNavKey(route)) }
        } else {
          { _ -> }
        },
    )
  }

  // This screen receives the counter value as a plain Int. When the value changes, the rebuilt
  // entry passes the new number down.
  entry<OrganizationProfileDestination.Members> {
    OrganizationMembersView(
      organization = organization,
      membership = membership,
      onBack = { stack.removeLastOrNull() },
      refreshCounter = refreshCounter,
      onInviteMembers = { stack.add(OrganizationProfileDestination.InviteMembers) },
    )
  }

  entry<OrganizationProfileDestination.InviteMembers> {
    // onDone bumps the counter before popping, so Members is back on top with the new value. For
    // example, a stack of Root, Members, InviteMembers becomes Root, Members with a count of 1.
    OrganizationInviteMembersView(
      organization = organization,
      onDone = {
        onIncrementRefreshCounter()
        stack.removeLastOrNull()
      },
    )
  }

  entry<OrganizationProfileDestination.VerifiedDomains> {
    OrganizationVerifiedDomainsView(
      organization = organization,
      membership = membership,
      onBack = { stack.removeLastOrNull() },
    )
  }

  entry<OrganizationProfileDestination.UpdateProfile> {
    OrganizationProfileUpdateProfileView(
      organization = organization,
      onBack = { stack.removeLastOrNull() },
    )
  }

  entry<OrganizationProfileDestination.LeaveOrganization> {
    // On completion this screen calls onOrganizationLeft and does not pop, so the caller decides
    // what happens after leaving.
    OrganizationProfileActionConfirmationView(
      action = OrganizationProfileConfirmationAction.LeaveOrganization,
      organization = organization,
      membership = membership,
      onCancel = { stack.removeLastOrNull() },
      onComplete = onOrganizationLeft,
    )
  }

  entry<OrganizationProfileDestination.DeleteOrganization> {
    OrganizationProfileActionConfirmationView(
      action = OrganizationProfileConfirmationAction.DeleteOrganization,
      organization = organization,
      membership = membership,
      onCancel = { stack.removeLastOrNull() },
      onComplete = onOrganizationLeft,
    )
  }

  // routeKey is the nav key here, and routeKey.routeKey is the string handed to the custom
  // content.
  entry<OrganizationProfileCustomRouteNavKey> { routeKey ->
    if (customRouteContent != null) {
      val customNavigator =
        remember(stack) {
          // Push adds another custom key. Pop-to-root removes entries until only Root remains, so
          // a stack of size 4 takes three removals. Navigate-back pops only above the root, so the
          // stack never empties.
          OrganizationProfileCustomNavigator(
            pushAction = { route -> stack.add(OrganizationProfileCustomRouteNavKey(route)) },
            popToRootAction = { while (stack.size > 1) stack.removeLastOrNull() },
            navigateBackAction = { if (stack.size > 1) stack.removeLastOrNull() },
          )
        }
      // Custom content finds its navigator through this composition local, so it can change the
      // shared stack without being given it.
      CompositionLocalProvider(
        localOrganizationProfileCustomNavigator provides customNavigator,
      ) {
        customRouteContent(routeKey.routeKey)
      }
    } else {
      // Without custom route content there is nothing to show for this entry.
      LaunchedEffect(Unit) { PopBackStackEffect(stack).invoke(this) }
    }
  }
}

/**
 * With no organization this shows only an empty full-size Box, so the NavDisplay and its refresh
 * counter leave composition.
 */
@Composable
private fun renderOrganizationContent(
  organization: Organization?,
  stack: NavBackStack<NavKey>,
  membership: OrganizationMembership?,
  dismissible: Boolean,
  customRows: List<OrganizationProfileCustomRow>,
  customRouteContent: (@Composable (routeKey: String) -> Unit)?,
  onOrganizationLeft: () -> Unit,
  onDismiss: () -> Unit,
) {
  if (organization != null) {
    OrganizationProfileNavDisplay(
      stack = stack,
      organization = organization,
      membership = membership,
      dismissible = dismissible,
      customRows = customRows,
      customRouteContent = customRouteContent,
      modifier = Modifier.fillMaxSize(),
      onDismiss = onDismiss,
      onOrganizationLeft = onOrganizationLeft,
    )
  } else {
    // Fallback if no organization context
    Box(Modifier.fillMaxSize())
  }
}

@Composable
internal fun organizationProfileContent(onDismiss: () -> Unit, modifier: Modifier, dismissible: Boolean, customRows: List<OrganizationProfileCustomRow>, customRouteContent: (@Composable (routeKey: String) -> Unit)?, onOrganizationLeft: () -> Unit) {
  // The stack starts with Root as its single entry, so handleBackPress sees size 1 until a
  // destination is pushed.
  val stack = rememberNavBackStack(OrganizationProfileDestination.Root)
  // The session and user values are read only as keys for the final NoOrganizationEffect.
  val session by Clerk.sessionFlow.collectAsStateWithLifecycle()
  val user by Clerk.userFlow.collectAsStateWithLifecycle()
  val membership = Clerk.organizationMembership
  // The membership's organization takes precedence, and Clerk.organization is used only when the
  // membership or its organization is null.
  val organization = (membership?.organization) ?: Clerk.organization

  // Keyed on Unit, so the client refresh runs once each time this content enters composition.
  LaunchedEffect(Unit) { RefreshClientEffect().invoke(this) }
  // The effect restarts whenever the organization id changes, including a change to or from null.
  // A missing organization is reported once, by NoOrganizationEffect below.
  OrganizationProfileEffects(organization?.id, organization != null) {}

  // The caller's modifier goes to the warning box. The inner content gets its own fillMaxSize
  // modifier.
  DevelopmentModeWarningBox(
    modifier = modifier.fillMaxSize(),
  ) {
    renderOrganizationContent(
      organization = organization,
      stack = stack,
      membership = membership,
      dismissible = dismissible,
      customRows = customRows,
      customRouteContent = customRouteContent,
      onOrganizationLeft = onOrganizationLeft,
      onDismiss = onDismiss,
    )
  }

  // Restarts when the session, user or organization changes, so a sign-out, account switch, leave
  // or delete is rechecked for a missing organization.
  LaunchedEffect(session?.id, user?.id, organization?.id) { NoOrganizationEffect(onOrganizationLeft).invoke(this) }
}

/**
 * Wrapping in TelemetryProvider lets OrganizationProfileEffects read its collector from
 * LocalTelemetryCollector.
 */
@Composable
internal fun telemetryContent(onDismiss: () -> Unit, modifier: Modifier, dismissible: Boolean, customRows: List<OrganizationProfileCustomRow>, customRouteContent: (@Composable (routeKey: String) -> Unit)?, onOrganizationLeft: () -> Unit) {
  TelemetryProvider {
    organizationProfileContent(
      onDismiss = onDismiss,
      modifier = modifier,
      dismissible = dismissible,
      customRows = customRows,
      customRouteContent = customRouteContent,
      onOrganizationLeft = onOrganizationLeft,
    )
  }
}

/**
 * At size 1, a dismissible view calls onDismiss, and a non-dismissible one does nothing. Above
 * size 1, exactly one entry is popped, so Root, Members, InviteMembers becomes Root, Members.
 */
internal fun handleBackPress(stack: NavBackStack<NavKey>, dismissible: Boolean, onDismiss: () -> Unit) {
  if (stack.size == 1) {
    if (dismissible) onDismiss()
  } else {
    stack.removeLastOrNull()
  }
}

/**
 * Forward navigation slides the new screen in from a full width on the right and the old screen
 * out a full width to the left, both over 300 ms.
 */
@Suppress("UNUSED_PARAMETER")
private fun forwardTransition(scope: AnimatedContentTransitionScope<*>) =
  slideInHorizontally(
    animationSpec = tween(300),
    initialOffsetX = { it },
  ) togetherWith
    slideOutHorizontally(
      animationSpec = tween(300),
      targetOffsetX = { -it },
    )

/**
 * This mirrors the forward transition: on a pop the revealed screen comes in from the left and the
 * top screen leaves to the right, both over 300 ms.
 */
@Suppress("UNUSED_PARAMETER")
private fun backwardTransition(scope: AnimatedContentTransitionScope<*>) =
  slideInHorizontally(
    animationSpec = tween(300),
    initialOffsetX = { -it },
  ) togetherWith
    slideOutHorizontally(
      animationSpec = tween(300),
      targetOffsetX = { it },
    )

/**
 * Uses the same directions as a normal pop but passes no animationSpec, so the default spec
 * applies. swipeEdge is ignored, so both edges animate the same way.
 */
@Suppress("UNUSED_PARAMETER")
private fun indexedTransition(scope: AnimatedContentTransitionScope<*>, swipeEdge: Int): ContentTransform =
  slideInHorizontally(initialOffsetX = { -it }) togetherWith
    slideOutHorizontally(targetOffsetX = { it })
