/*
 * Shows a bottom sheet for switching between signed-in sessions, adding an account or signing out
 * of all of them. The sheet reads the session list and the active session from flows and sorts
 * them so the active one comes first. One saved pending id marks which operation is running,
 * either a session id or the sign-out-all marker. It disables the other actions and decides where
 * a spinner is drawn. The switch and sign-out operations run in a coroutine and get the pending
 * and error state holders themselves, so they can update what the sheet renders from.
 */
package com.dradalin.ui.userprofile.account

import androidx.annotation.DrawableRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.dradalin.api.Clerk
import com.dradalin.api.session.Session
import com.dradalin.api.user.User
import com.dradalin.api.user.fullName
import com.dradalin.ui.R
import com.dradalin.ui.core.avatar.AvatarSize
import com.dradalin.ui.core.avatar.AvatarType
import com.dradalin.ui.core.avatar.AvatarView
import com.dradalin.ui.core.dimens.strokeWidthSmall
import com.dradalin.ui.core.dimens.spacingSmall
import com.dradalin.ui.core.dimens.spacingMedium
import com.dradalin.ui.core.dimens.iconSize
import com.dradalin.ui.core.dimens.spacingLarge
import com.dradalin.ui.core.extensions.withMediumWeight
import com.dradalin.ui.theme.ClerkMaterialTheme
import app.session.actions.SetActiveSessionAction
import app.session.actions.SignOutAllAction
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun UserProfileAccountSwitcherSheet(
    onDismiss: () -> Unit,
    onAddAccount: () -> Unit,
    modifier: Modifier = Modifier,
) = ClerkMaterialTheme {
    val sessions by Clerk.sessionsFlow.collectAsStateWithLifecycle()
    val activeSession by Clerk.sessionFlow.collectAsStateWithLifecycle()
    // Skipping the partially expanded state makes the sheet open straight to full height; the same
    // state object is handed to both actions.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val scope = rememberCoroutineScope()
    // Holds either a session id or SIGN_OUT_ALL_PENDING_ID, so its type is Any?; null means
    // nothing is running.
    val pendingSessionIdState = rememberSaveable { mutableStateOf<Any?>(null) }
    var pendingSessionId by pendingSessionIdState
    // Despite its name this holds error text, which is drawn in red below the action rows and is
    // null when there is no error.
    val pendingActionState = rememberSaveable { mutableStateOf<String?>(null) }
    var pendingAction by pendingActionState

    // Descending on a boolean puts true first, so the active session leads and the rest follow
    // newest first. For example, A (last active 5), active B (last active 1) and C (last active 9)
    // sort as B, C, A.
    val sortedSessions = sessions.sortedWith(
        compareByDescending<Session> { it.id == activeSession?.id }
            .thenByDescending { it.lastActiveAt },
    )

    fun switchToSession(session: Session) {
        // Rows other than the loading one stay clickable while a switch runs, so this guard is
        // what keeps a second operation from starting. Tapping the already active session also
        // does nothing.
        if (session.id == activeSession?.id || pendingSessionId != null) return

        pendingSessionId = session.id
        // Clears any earlier error before a new attempt, so a stale message does not stay on
        // screen next to the spinner.
        pendingAction = null
        scope.launch {
            // The state holders are passed rather than their values, so the action shares the
            // exact saved state this sheet observes.
            SetActiveSessionAction(
                session = session,
                sheetState = sheetState,
                onComplete = onDismiss,
                pendingState = pendingSessionIdState,
                errorMessageState = pendingActionState,
            )
        }
    }

    // Has no pending check of its own and relies on its row being disabled while an operation
    // runs; the sheet is dismissed before the add-account callback fires.
    fun addAccount() {
        onDismiss()
        onAddAccount()
    }

    fun signOutOfAll() {
        // Shares the single pending slot with session switching, so at most one of the two
        // operations runs at a time.
        if (pendingSessionId != null) return

        pendingSessionId = SIGN_OUT_ALL_PENDING_ID
        pendingAction = null
        scope.launch {
            SignOutAllAction(
                sheetState = sheetState,
                onComplete = onDismiss,
                pendingState = pendingSessionIdState,
                errorMessageState = pendingActionState,
            )
        }
    }

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        modifier = modifier,
        sheetState = sheetState,
        containerColor = ClerkMaterialTheme.colors.background,
        contentColor = ClerkMaterialTheme.colors.onSurface,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = stringResource(R.string.switch_account),
                modifier = Modifier.padding(horizontal = spacingLarge, vertical = spacingMedium),
                style = ClerkMaterialTheme.typography.titleMedium.withMediumWeight(),
                color = ClerkMaterialTheme.colors.onSurface,
            )
            HorizontalDivider(color = ClerkMaterialTheme.computedColors.border)

            // Sessions without a user are dropped together with their divider, so no empty row or
            // double line appears.
            sortedSessions.forEach { session ->
                val user = session.user ?: return@forEach
                AccountSessionRow(
                    session = session,
                    user = user,
                    isActive = session.id == activeSession?.id,
                    isLoading = pendingSessionId == session.id,
                    onClick = { switchToSession(session) },
                )
                HorizontalDivider(color = ClerkMaterialTheme.computedColors.border)
            }

            AccountActionRow(
                iconRes = R.drawable.ic_plus,
                label = stringResource(R.string.add_account),
                enabled = pendingSessionId == null,
                onClick = ::addAccount,
            )

            HorizontalDivider(color = ClerkMaterialTheme.computedColors.border)

            AccountActionRow(
                iconRes = R.drawable.ic_sign,
                label = stringResource(R.string.sign_out_of_all_accounts),
                enabled = pendingSessionId == null,
                onClick = ::signOutOfAll,
                isLoading = pendingSessionId == SIGN_OUT_ALL_PENDING_ID,
            )

            // Drawn only when an error message is set; a new attempt resets it to null first.
            pendingAction?.let { error ->
                Text(
                    text = error,
                    modifier = Modifier.padding(horizontal = spacingLarge, vertical = spacingSmall),
                    style = ClerkMaterialTheme.typography.bodyMedium,
                    color = ClerkMaterialTheme.colors.error,
                )
            }
        }
    }
}

/**
 * Draws one session as avatar, name, identifier and a trailing status marker; the row cannot be
 * tapped while it is active or loading.
 */
@Composable
private fun AccountSessionRow(
    session: Session,
    user: User,
    isActive: Boolean,
    isLoading: Boolean,
    onClick: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(enabled = !isActive && !isLoading, onClick = onClick)
            .padding(horizontal = spacingLarge, vertical = spacingMedium),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        AvatarView(
            imageUrl = user.imageUrl,
            size = AvatarSize.MEDIUM,
            shape = CircleShape,
            type = AvatarType.USER,
        )

        Column(
            modifier = Modifier
                .weight(1f)
                .padding(start = spacingSmall),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Falls back from the full name to the username. If both are blank the name line is
            // omitted entirely rather than drawn empty.
            val displayName = user.fullName().ifBlank { user.username ?: "" }
            if (displayName.isNotBlank()) {
                Text(
                    text = displayName,
                    style = ClerkMaterialTheme.typography.bodyLarge.withMediumWeight(),
                    color = ClerkMaterialTheme.colors.onSurface,
                )
            }
            // Tries the session's public identifier, then the username, then the email whose id
            // matches the primary email id, skipping blank values. When the full name is blank and
            // the identifier is blank, a username such as "amy" can appear on both lines.
            val identifier =
                session.publicUserData?.identifier?.takeIf { it.isNotBlank() }
                    ?: user.username?.takeIf { it.isNotBlank() }
                    ?: user.emailAddresses
                        ?.firstOrNull { it.id == user.primaryEmailAddressId }
                        ?.emailAddress
                        ?.takeIf { it.isNotBlank() }

            // With no usable identifier the row shows only the name line, or nothing beside the
            // avatar if that is also blank.
            if (identifier != null) {
                Text(
                    text = identifier,
                    style = ClerkMaterialTheme.typography.bodyMedium,
                    color = ClerkMaterialTheme.colors.onSurfaceVariant,
                )
            }
        }

        // The spinner takes precedence over the check mark. The switch guard never sets the active
        // session as pending, so both cases do not arise from this sheet's own clicks.
        if (isLoading) {
            CircularProgressIndicator(
                modifier = Modifier.size(iconSize),
                strokeWidth = strokeWidthSmall,
            )
        } else if (isActive) {
            Icon(
                painter = painterResource(id = R.drawable.ic_check),
                contentDescription = null,
                modifier = Modifier.size(iconSize),
                tint = ClerkMaterialTheme.colors.primary!!,
            )
        }
    }
}

/**
 * Draws an icon and label as a tappable row; isLoading defaults to false and only the sign-out row
 * sets it.
 */
@Composable
private fun AccountActionRow(
    @DrawableRes iconRes: Int,
    label: String,
    enabled: Boolean,
    onClick: () -> Unit,
    isLoading: Boolean = false,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = spacingLarge, vertical = spacingMedium),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Icon(
            painter = painterResource(id = iconRes),
            contentDescription = null,
            modifier = Modifier.size(iconSize),
            tint = ClerkMaterialTheme.colors.onSurfaceVariant,
        )
        // The weight lets the label fill the remaining width, which pushes any spinner to the
        // trailing edge.
        Text(
            text = label,
            modifier = Modifier
                .weight(1f)
                .padding(start = spacingSmall),
            style = ClerkMaterialTheme.typography.bodyLarge.withMediumWeight(),
            color = ClerkMaterialTheme.colors.onSurface,
        )
        if (isLoading) {
            CircularProgressIndicator(
                modifier = Modifier.size(iconSize),
                strokeWidth = strokeWidthSmall,
            )
        }
    }
}

// Stands in for a session id while signing out of all accounts is pending.
private const val SIGN_OUT_ALL_PENDING_ID = "sign_out_all"
