/*
 * Shows the organization's verified-domain screen as one scaffold whose body follows
 * state.currentFlow from OrganizationVerifiedDomainsViewModel. The body is either the domain list
 * or one step: adding a domain, emailing a code, entering it, choosing an enrollment mode or
 * deleting. Each step is a Step with its fields and a confirming button that calls into the view
 * model through binding objects built from it. Cancel, and back from any step, call dismissFlow,
 * which returns to the list and clears the inputs and the error. Paging appends domains while
 * fewer are loaded than domainCount.
 */
package com.dradalin.ui.organizationprofile.domains

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dradalin.api.organizations.Organization
import com.dradalin.api.organizations.OrganizationDomain.EnrollmentMode
import com.dradalin.api.organizations.OrganizationMembership
import com.dradalin.ui.R
import com.dradalin.ui.core.button.standard.ClerkButton
import com.dradalin.ui.core.button.standard.ClerkButtonConfiguration
import com.dradalin.ui.core.button.standard.ClerkButtonDefaults
import com.dradalin.ui.core.dimens.verticalPadding
import com.dradalin.ui.core.input.ClerkTextField
import com.dradalin.ui.core.scaffold.ClerkThemedProfileScaffold
import com.dradalin.ui.theme.ClerkMaterialTheme
import jalronor.bindings.ClearErrorFunction
import jalronor.bindings.CreateDomainFunction
import jalronor.bindings.DeleteDomainFunction
import jalronor.bindings.DismissFlowFunction
import jalronor.bindings.LoadMoreDomainsFunction
import jalronor.bindings.LoadOrganizationDomainsAction
import jalronor.bindings.ResendVerificationCodeRef
import jalronor.bindings.RetryRef
import jalronor.bindings.SelectEnrollmentModeRef
import jalronor.bindings.SendAffiliationEmailRef
import jalronor.bindings.SetAffiliationEmailLocalPartRef
import jalronor.bindings.SetDomainNameFunction
import jalronor.bindings.SetVerificationCodeRef
import jalronor.bindings.ShowAddDomainFunction
import jalronor.bindings.ShowDeleteDomainFunction
import jalronor.bindings.ShowEnrollmentModeFunction
import jalronor.bindings.ShowVerifyEmailFunction
import jalronor.bindings.UpdateEnrollmentModeFunction
import jalronor.bindings.VerifyCodeRef

/** The organization's email domains: add, verify by an emailed code, set enrollment, delete. */
@Composable
fun OrganizationVerifiedDomainsView(organization: Organization, membership: OrganizationMembership?, onBack: () -> Unit, modifier: Modifier = Modifier) {
  val viewModel: OrganizationVerifiedDomainsViewModel = viewModel()
  val state by viewModel.state.collectAsStateWithLifecycle()
  // Reruns whenever the organization or the membership changes.
  LaunchedEffect(organization, membership) { LoadOrganizationDomainsAction(viewModel, organization, membership) }
  val dismiss = DismissFlowFunction(viewModel)
  // Back leaves the screen only from the list; from any step it returns to the list.
  ClerkThemedProfileScaffold(
    title = stringResource(R.string.verified_domains),
    modifier = modifier,
    onBack = if (state.currentFlow == OrganizationVerifiedDomainsFlow.DomainsList) onBack else dismiss,
    errorMessage = state.error,
    onErrorClose = ClearErrorFunction(viewModel),
  ) {
    if (state.isLoading) LinearProgressIndicator(Modifier.fillMaxWidth())
    // Binding the flow lets each step branch read its domain.
    when (val flow = state.currentFlow) {
      OrganizationVerifiedDomainsFlow.DomainsList -> {
        // Any error shows Retry on the list, including one left by a failed mutation. Retry clears
        // the error and reloads the first page.
        if (state.error != null) TextButton(onClick = RetryRef(viewModel)) { Text(stringResource(R.string.retry)) }
        // Built once per composition of the list and shared by every domain row.
        val verify = ShowVerifyEmailFunction(viewModel)
        val mode = ShowEnrollmentModeFunction(viewModel)
        val delete = ShowDeleteDomainFunction(viewModel)
        state.domains.forEach { domain ->
          Column(Modifier.fillMaxWidth().padding(vertical = verticalPadding)) {
            Text(domain.name, color = ClerkMaterialTheme.colors.foreground, style = ClerkMaterialTheme.typography.bodyLarge)
            // A verified domain shows Verified with its enrollment mode label; an unverified one
            // shows only Unverified.
            Text(
              if (domain.isVerified) "${stringResource(R.string.verified)} · ${stringResource(domain.enrollmentMode.label())}" else stringResource(R.string.unverified),
              color = ClerkMaterialTheme.colors.mutedForeground,
              style = ClerkMaterialTheme.typography.bodySmall,
            )
            Row {
              // A verified domain offers its enrollment mode and an unverified one offers
              // verification; Delete is offered for every domain.
              if (domain.isVerified) {
                TextButton(onClick = { mode(domain) }) { Text(stringResource(R.string.enrollment_mode)) }
              } else {
                TextButton(onClick = { verify(domain) }) { Text(stringResource(R.string.verify)) }
              }
              TextButton(onClick = { delete(domain) }) { Text(stringResource(R.string.delete), color = ClerkMaterialTheme.colors.danger) }
            }
          }
        }
        // Shown while fewer domains are loaded than the server total. With 10 of 23 loaded, the
        // next page is fetched from offset 10, PAGE_SIZE (10) at a time.
        if (state.domains.size < state.domainCount) TextButton(onClick = LoadMoreDomainsFunction(viewModel)) { Text(stringResource(R.string.load_more)) }
        ClerkButton(text = stringResource(R.string.add_domain), onClick = ShowAddDomainFunction(viewModel), modifier = Modifier.fillMaxWidth())
      }
      OrganizationVerifiedDomainsFlow.AddDomain ->
        Step(stringResource(R.string.add), CreateDomainFunction(viewModel), dismiss) {
          // The typed name is kept in domainInput and cleared whenever the flow changes.
          ClerkTextField(fieldValue = state.domainInput, onValueChanged = SetDomainNameFunction(viewModel), fieldLabel = stringResource(R.string.domain), placeHolder = "example.com")
        }
      is OrganizationVerifiedDomainsFlow.VerifyEmail ->
        Step(stringResource(R.string.send_code), { SendAffiliationEmailRef(viewModel)(flow.domain) }, dismiss) {
          ClerkTextField(
            fieldValue = state.affiliationLocalPart,
            onValueChanged = SetAffiliationEmailLocalPartRef(viewModel),
            fieldLabel = stringResource(R.string.email_at_domain, flow.domain.name),
            placeHolder = state.emailPrefill,
          )
        }
      is OrganizationVerifiedDomainsFlow.VerifyCode ->
        Step(stringResource(R.string.verify), { VerifyCodeRef(viewModel)(flow.domain) }, dismiss) {
          // flow.code fills the sent-to text; sendAffiliationEmail passes the address it builds in
          // the same argument position of SendEmailCodeJob.
          Text(stringResource(R.string.code_sent_to, flow.code), color = ClerkMaterialTheme.colors.mutedForeground)
          ClerkTextField(fieldValue = state.codeInput, onValueChanged = SetVerificationCodeRef(viewModel), fieldLabel = stringResource(R.string.verification_code))
          // Resend passes flow.code where sendAffiliationEmail passes the built address, with
          // showCodeEntry false instead of true.
          TextButton(onClick = { ResendVerificationCodeRef(viewModel)(flow.domain, flow.code) }) { Text(stringResource(R.string.resend_code)) }
        }
      is OrganizationVerifiedDomainsFlow.EnrollmentMode ->
        Step(stringResource(R.string.save), { UpdateEnrollmentModeFunction(viewModel)(flow.domain) }, dismiss) {
          // showEnrollmentMode seeds the selection with the domain's current mode, so Save without
          // a new choice keeps that mode.
          val select = SelectEnrollmentModeRef(viewModel)
          // Only modes in state.enrollmentModes are offered; with an empty list no option shows,
          // and Save still runs with the current selection.
          state.enrollmentModes.forEach { mode ->
            Row(Modifier.fillMaxWidth().selectable(mode == state.enrollmentMode) { select(mode) }, verticalAlignment = Alignment.CenterVertically) {
              // The radio has no click handler of its own; the whole row is selectable and routes
              // taps to select.
              RadioButton(selected = mode == state.enrollmentMode, onClick = null)
              Text(stringResource(mode.label()), color = ClerkMaterialTheme.colors.foreground)
            }
          }
        }
      is OrganizationVerifiedDomainsFlow.DeleteDomain ->
        Step(stringResource(R.string.delete), { DeleteDomainFunction(viewModel)(flow.domain) }, dismiss, danger = true) {
          Text(stringResource(R.string.delete_domain_confirmation, flow.domain.name), color = ClerkMaterialTheme.colors.foreground)
        }
    }
  }
}

/** One step of a flow: its fields, then the confirming button and Cancel. */
@Composable
private fun Step(confirm: String, onConfirm: () -> Unit, onCancel: () -> Unit, danger: Boolean = false, fields: @Composable () -> Unit) {
  Column(Modifier.fillMaxWidth().padding(vertical = verticalPadding)) {
    fields()
    // danger switches the confirm button to the negative style; only the delete step passes it.
    val style = if (danger) ClerkButtonConfiguration.ButtonStyle.Negative else ClerkButtonConfiguration.ButtonStyle.Primary
    ClerkButton(text = confirm, onClick = onConfirm, modifier = Modifier.fillMaxWidth(), configuration = ClerkButtonDefaults.configuration(style))
    TextButton(onClick = onCancel, modifier = Modifier.fillMaxWidth()) { Text(stringResource(R.string.cancel)) }
  }
}

/**
 * The when has no else, so a new EnrollmentMode entry fails to compile until it gets a label here.
 */
private fun EnrollmentMode.label() =
  when (this) {
    EnrollmentMode.MANUAL_INVITATION -> R.string.enrollment_manual
    EnrollmentMode.AUTOMATIC_INVITATION -> R.string.enrollment_automatic_invitation
    EnrollmentMode.AUTOMATIC_SUGGESTION -> R.string.enrollment_automatic_suggestion
  }
