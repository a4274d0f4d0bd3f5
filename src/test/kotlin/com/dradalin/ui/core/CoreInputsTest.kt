/*
 * Tests the library's input and chrome components: the button, text field, code field, phone field
 * with country detection, top app bar and profile scaffold. Most tests compose one component in
 * ClerkMaterialTheme, hold its value in Compose state so that typing comes back through the value
 * callback, and assert on the shown text or on callback counts. Country detection is also tested
 * directly on strings, without UI.
 */
package com.dradalin.ui.core

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.dradalin.ui.core.appbar.ClerkTopAppBar
import com.dradalin.ui.core.button.standard.ClerkButton
import com.dradalin.ui.core.composition.LocalAppBarTitle
import com.dradalin.ui.core.input.ClerkCodeInputField
import com.dradalin.ui.core.input.ClerkPhoneNumberField
import com.dradalin.ui.core.input.ClerkTextField
import com.dradalin.ui.core.input.countries
import com.dradalin.ui.core.input.detectCountry
import com.dradalin.ui.core.scaffold.ClerkThemedProfileScaffold
import com.dradalin.ui.theme.ClerkMaterialTheme
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Tests that change enabled, loading or typed values do it through Compose state, so the component
 * recomposes between assertions.
 */
@RunWith(RobolectricTestRunner::class)
class CoreInputsTest {
  @get:Rule val compose = createComposeRule()

  private fun themed(content: @Composable () -> Unit) = compose.setContent { ClerkMaterialTheme(content = content) }

  @Test
  fun buttonClicksOnlyWhenEnabledAndNotLoading() {
    var clicks = 0
    // Enabled and loading are snapshot state, so changing them later recomposes the button without
    // setting the content again.
    var enabled by mutableStateOf(true)
    var loading by mutableStateOf(false)
    themed { ClerkButton(text = "Continue", onClick = { clicks++ }, enabled = enabled, loading = loading) }
    compose.onNodeWithText("Continue").performClick()
    assertEquals(1, clicks)
    enabled = false
    // A disabled button stays in the tree and ignores the click, so the count stays at one.
    compose.onNodeWithText("Continue").assertIsNotEnabled().performClick()
    assertEquals(1, clicks)
    enabled = true
    loading = true
    // While loading, the label is replaced by an indeterminate progress indicator, even though the
    // button is enabled.
    compose.onNodeWithText("Continue").assertDoesNotExist()
    compose.onNode(SemanticsMatcher.expectValue(androidx.compose.ui.semantics.SemanticsProperties.ProgressBarRangeInfo, ProgressBarRangeInfo.Indeterminate)).assertExists()
  }

  @Test
  fun textFieldShowsItsTextsAndReportsTyping() {
    themed {
      var value by remember { mutableStateOf("") }
      ClerkTextField(fieldValue = value, onValueChanged = { value = it }, fieldLabel = "Name", placeHolder = "Your name", supportingText = "Shown to others")
      // Echoes the state value so the test can see that typing reached `onValueChanged`.
      Text("typed:$value")
    }
    compose.onNodeWithText("Name").assertExists()
    compose.onNodeWithText("Shown to others").assertExists()
    // The placeholder is checked only after the field is clicked and focused.
    compose.onNode(hasSetTextAction()).performClick()
    compose.onNodeWithText("Your name").assertExists()
    compose.onNode(hasSetTextAction()).performTextInput("Ann")
    compose.onNodeWithText("typed:Ann").assertExists()
  }

  @Test
  fun codeFieldTakesDigitsOnlyAndCompletesAtSix() {
    val values = mutableListOf<String>()
    var completed = 0
    themed { ClerkCodeInputField(onValueChange = { values += it }, onCompleted = { completed++ }) }
    // The letter is dropped, so "12a3" arrives as "123" and no completion fires below six digits.
    compose.onNode(hasSetTextAction()).performTextInput("12a3")
    assertEquals("123", values.last())
    assertEquals(0, completed)
    // The new input is added to "123", giving eight digits. The field is expected to keep the
    // first six, "123456", and call `onCompleted` once.
    compose.onNode(hasSetTextAction()).performTextInput("45678")
    assertEquals("123456", values.last())
    assertEquals(1, completed)
  }

  @Test
  fun phoneFieldPicksTheCountryOfTheTypedPrefix() {
    themed {
      var number by remember { mutableStateOf("") }
      ClerkPhoneNumberField(phoneNumber = number, onValueChanged = { number = it })
    }
    // An empty number shows the default country, US +1, and typing a +44 prefix switches it to GB.
    compose.onNodeWithText("US +1").assertExists()
    compose.onNode(hasSetTextAction()).performTextInput("+44 20 1234")
    compose.onNodeWithText("GB +44").assertExists()
  }

  @Test
  fun countryByPrefixKeepsTheSelectedOneWithoutAMatch() {
    // Looks up the country entries by code, so the assertions compare the same objects that
    // `countries` holds.
    val (us, gb, ie) = listOf("US", "GB", "IE").map { code -> countries.first { it.code == code } }
    assertEquals(gb, "+44 20".detectCountry(us))
    // A three-digit code followed by a hyphen, +353, is still recognised.
    assertEquals(ie, "+353-1".detectCountry(gb))
    assertEquals(us, "+1 555".detectCountry(us))
    // A number without a leading plus, or with an unknown code such as +999, keeps the country
    // passed in.
    assertEquals(gb, "0207".detectCountry(gb))
    assertEquals(gb, "+999".detectCountry(gb))
  }

  @Test
  fun appBarBackClickAndTitleOverride() {
    var backs = 0
    themed {
      // A title supplied through LocalAppBarTitle replaces the bar's `boxTitle` text.
      CompositionLocalProvider(LocalAppBarTitle provides { Text("Custom logo") }) {
        ClerkTopAppBar(onBackClicked = { backs++ }, boxTitle = "Add email address")
      }
    }
    compose.onNodeWithText("Custom logo").assertExists()
    compose.onNodeWithText("Add email address").assertDoesNotExist()
    compose.onNodeWithContentDescription("Back").performClick()
    assertEquals(1, backs)
  }

  @Test
  fun profileScaffoldErrorDismisses() {
    themed {
      var error by remember { mutableStateOf<String?>("Name is taken") }
      // The scaffold only shows `errorMessage`, and closing it works because `onErrorClose` clears
      // the state.
      ClerkThemedProfileScaffold(title = "Organization", errorMessage = error, onErrorClose = { error = null }) { Text("Body") }
    }
    compose.onNodeWithText("Name is taken").assertExists()
    compose.onNodeWithContentDescription("Dismiss").performClick()
    compose.onNodeWithText("Name is taken").assertDoesNotExist()
    compose.onNodeWithText("Body").assertExists()
  }
}
