/*
 * Shows a confirmation screen for leaving or deleting an organization, where the destructive
 * button only enables after the user types the organization's name. The stateful entry point reads
 * state from a view model and passes its callbacks into a stateless content composable. It calls
 * onComplete after the view model reports completion. Private extension functions choose the title
 * and message for each action, and a width-limited column lays out the form.
 */
package com.dradalin.ui.organizationprofile.actions

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel

import com.dradalin.api.organizations.Organization
import com.dradalin.api.organizations.OrganizationMembership
import com.dradalin.ui.R
import com.dradalin.ui.core.button.standard.ClerkButton
import com.dradalin.ui.core.button.standard.ClerkButtonConfiguration
import com.dradalin.ui.core.button.standard.ClerkButtonDefaults
import com.dradalin.ui.core.dimens.horizontalPadding
import com.dradalin.ui.core.dimens.profileWidth
import com.dradalin.ui.core.dimens.verticalPadding
import com.dradalin.ui.core.input.ClerkTextField
import com.dradalin.ui.core.scaffold.ClerkThemedProfileScaffold
import com.dradalin.ui.theme.ClerkMaterialTheme

/**
 * Upper bound on the form column's width, applied in ActionFormColumn before it fills the
 * remaining width.
 */
private val formMaxWidth = 560.dp

@Composable
internal fun OrganizationProfileActionConfirmationView(
    action: OrganizationProfileConfirmationAction,
    organization: Organization,
    membership: OrganizationMembership?,
    onCancel: () -> Unit,
    onComplete: () -> Unit,
    modifier: Modifier = Modifier,
    model: OrganizationProfileActionConfirmationViewModel = viewModel(),
) {
    // Collection follows the lifecycle, so state updates are only gathered while the screen's
    // lifecycle is active.
    val state by model.state.collectAsStateWithLifecycle()

    // onDispose runs both when this leaves composition and when action or organization id changes,
    // so model.reset is called before a different confirmation reuses the same view model.
    DisposableEffect(action, organization.id) { onDispose { model.reset() } }
    // The effect restarts each time state.complete changes but acts only when it is true, calling
    // model.consumeCompletion before handing control to onComplete.
    LaunchedEffect(state.complete) {
        if (state.complete) {
            model.consumeCompletion()
            onComplete()
        }
    }

    ClerkThemedProfileScaffold(
        title = action.title(),
        modifier = modifier,
        onBack = onCancel,
        errorMessage = state.errorMessage,
        onErrorClose = model::clearError,
        maxWidth = profileWidth,
    ) {
        // canSubmit is passed explicitly to add a membership check on top of the name check.
        OrganizationProfileActionConfirmationContent(
            action = action,
            organizationName = organization.name,
            state = state,
            actions =
                OrganizationProfileActionConfirmationActions(
                    onConfirmationTextChanged = model::updateConfirmationText,
                    onConfirm = {
                        model.confirm(
                            action = action,
                            organization = organization,
                            membership = membership,
                        )
                    },
                    onCancel = onCancel,
                ),
            canSubmit =
                state.canSubmit(organization.name) &&
                    // Leaving requires a membership.
                    (action != OrganizationProfileConfirmationAction.LeaveOrganization || membership != null),
        )
    }
}

/**
 * Stateless body of the screen; by default canSubmit only applies the state's name check, so
 * callers needing extra conditions must pass their own value.
 */
@Composable
internal fun OrganizationProfileActionConfirmationContent(
    action: OrganizationProfileConfirmationAction,
    organizationName: String,
    state: OrganizationProfileActionConfirmationState,
    actions: OrganizationProfileActionConfirmationActions,
    modifier: Modifier = Modifier,
    canSubmit: Boolean = state.canSubmit(organizationName),
) {
    ActionFormColumn(modifier = modifier) {
        val body = action.confirmationMessage()
        Text(
            text = body,
            color = ClerkMaterialTheme.colors.mutedForeground,
            style = ClerkMaterialTheme.typography.bodyMedium,
        )
        Text(
            text = stringResource(R.string.organization_action_irreversible),
            color = ClerkMaterialTheme.colors.mutedForeground,
            style = ClerkMaterialTheme.typography.bodyMedium,
        )
        Text(
            text = stringResource(R.string.type_organization_name_to_continue, organizationName),
            color = ClerkMaterialTheme.colors.mutedForeground,
            style = ClerkMaterialTheme.typography.bodyMedium,
        )
        // Input is disabled while loading so the confirmation text cannot change during a running
        // request.
        ClerkTextField(
            fieldValue = state.confirmationText,
            onValueChanged = actions.onConfirmationTextChanged,
            modifier = Modifier.fillMaxWidth(),
            fieldLabel = stringResource(R.string.organization_name),
            iconLeft = R.drawable.ic_organization,
            keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Words, autoCorrectEnabled = false),
            enabled = !state.loading,
        )
        // Enabled only when submission is allowed and no request is running; the same title string
        // labels both this button and the scaffold header.
        ClerkButton(
            text = action.title(),
            onClick = actions.onConfirm,
            modifier = Modifier.fillMaxWidth(),
            enabled = canSubmit && !state.loading,
            loading = state.loading,
            configuration =
                ClerkButtonDefaults.configuration(
                    style = ClerkButtonConfiguration.ButtonStyle.Negative,
                ),
        )
        // Cancel is also disabled while loading, so the user cannot back out through this button
        // mid-request, although the scaffold's back action still calls onCancel.
        ClerkButton(
            text = stringResource(R.string.cancel),
            onClick = actions.onCancel,
            modifier = Modifier.fillMaxWidth(),
            enabled = !state.loading,
            configuration =
                ClerkButtonDefaults.configuration(style = ClerkButtonConfiguration.ButtonStyle.Secondary),
        )
    }
}

/**
 * A when used as an expression must be exhaustive, so adding a new action forces a title here.
 */
@Composable
private fun OrganizationProfileConfirmationAction.title(): String =
    when (this) {
        OrganizationProfileConfirmationAction.LeaveOrganization -> {
            stringResource(R.string.leave_organization)
        }
        OrganizationProfileConfirmationAction.DeleteOrganization -> {
            stringResource(R.string.delete_organization)
        }
    }

/**
 * Like title, this must cover every action, and each case maps to its own message resource.
 */
@Composable
private fun OrganizationProfileConfirmationAction.confirmationMessage(): String =
    when (this) {
        OrganizationProfileConfirmationAction.LeaveOrganization ->
            stringResource(R.string.leave_organization_confirmation_message)
        OrganizationProfileConfirmationAction.DeleteOrganization ->
            stringResource(R.string.delete_organization_confirmation_message)
    }

@Composable
private fun ActionFormColumn(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // widthIn caps the maximum before fillMaxWidth takes that maximum, so on an 800dp-wide parent
    // the column is 560dp, while on a 360dp parent it is 360dp. Padding is applied inside that
    // width.
    Column(
        modifier =
            modifier
                .widthIn(max = formMaxWidth)
                .fillMaxWidth()
                .padding(horizontal = horizontalPadding, vertical = verticalPadding),
        verticalArrangement = Arrangement.spacedBy(verticalPadding),
        horizontalAlignment = Alignment.Start,
    ) {
        content()
    }
}
