/*
 * Draws the email-address part of the user profile: an uppercased heading, one row per address,
 * and an add button unless emails are immutable. The public entry only wraps the content in
 * ClerkMaterialTheme, whose colors and typography the content reads. All clicks leave through the
 * callbacks, and no state is kept here.
 */
package com.dradalin.ui.userprofile.email

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.dradalin.api.Clerk
import com.dradalin.api.emailaddress.EmailAddress
import com.dradalin.ui.R
import com.dradalin.ui.core.dimens.horizontalPadding
import com.dradalin.ui.core.extensions.withMediumWeight
import com.dradalin.ui.core.spacers.Spacers
import com.dradalin.ui.theme.ClerkMaterialTheme
import com.dradalin.ui.userprofile.common.UserProfileButtonRow
import modifierutils.background
import kotlinx.collections.immutable.ImmutableList

@Composable
fun UserProfileEmailSection(
  list: ImmutableList<EmailAddress>,
  onEmailAction: (String) -> Unit,
  onAddClick: () -> Unit,
  modifier: Modifier = Modifier,
  onEmailSelected: (email: EmailAddress) -> Unit,
) {
  ClerkMaterialTheme {
    // The arguments are positional and follow the content function's parameter order, which
    // differs from the public function's order.
    UserProfileEmailSectionContent(modifier, list, onAddClick, onEmailAction, onEmailSelected)
  }
}

@Composable
internal fun UserProfileEmailSectionContent(
  modifier: Modifier,
  list: ImmutableList<EmailAddress>,
  onAddClick: () -> Unit,
  onEmailAction: (String) -> Unit,
  onEmailSelected: (email: EmailAddress) -> Unit,
) {
  Column(
    modifier =
      Modifier
        .fillMaxWidth()
        .background(ClerkMaterialTheme.colors.neutral)
        .then(modifier)
  ) {
    Text(
      text = stringResource(id = R.string.email_addresses).uppercase(),
      modifier = Modifier.padding(horizontal = horizontalPadding),
      color = ClerkMaterialTheme.colors.mutedForeground,
      style = ClerkMaterialTheme.typography.bodySmall.withMediumWeight(),
    )
    Spacers.Vertical.Spacer16()
    // An empty list shows only the heading and, when emails can be changed, the add button.
    list.forEach { email ->
      UserProfileEmailRow(
        emailAddress = email,
        onEmailActionClick = onEmailAction,
        onEmailSelected = onEmailSelected,
      )
    }
    if (!Clerk.isEmailImmutable()) {
      UserProfileButtonRow(
        text = stringResource(id = R.string.add_email_address),
        onClick = onAddClick,
      )
    }
  }
}
