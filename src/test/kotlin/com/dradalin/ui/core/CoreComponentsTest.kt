/*
 * Tests the shared UI components inside ClerkMaterialTheme: the avatar edit menu, the organization
 * logo and avatar, the last-used badge, the more menu, the segmented progress bar and the dismiss
 * handler. Most tests compose a single component through the `themed` helper, click it through its
 * content description or text, and assert on the resulting nodes or on the callbacks it calls. The
 * progress test draws the view into a bitmap and reads real pixels, which needs native graphics
 * mode. The dismiss test composes without the theme and registers its own back callback.
 */
package com.dradalin.ui.core

import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.testTag
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.compose.ui.test.assertHeightIsEqualTo
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.unit.dp
import com.dradalin.ui.R
import com.dradalin.ui.core.avatar.AvatarSize
import com.dradalin.ui.core.avatar.AvatarType
import com.dradalin.ui.core.avatar.AvatarView
import com.dradalin.ui.core.avatar.OrganizationAvatar
import com.dradalin.ui.core.avatar.OrganizationLogo
import com.dradalin.ui.core.badge.LastUsedAuthBadgeOverlay
import com.dradalin.ui.core.dimens.avatarSizeMedium
import com.dradalin.ui.core.menu.DropDownItem
import com.dradalin.ui.core.menu.ItemMoreMenu
import com.dradalin.ui.core.navigation.rememberDismissHandler
import com.dradalin.ui.core.progress.ClerkLinearProgressIndicator
import com.dradalin.ui.theme.ClerkMaterialTheme
import com.dradalin.ui.theme.defaultClerkColors
import kotlinx.collections.immutable.persistentListOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Each test sets its content once through the rule, so components are tested one at a time.
 */
@RunWith(RobolectricTestRunner::class)
class CoreComponentsTest {
  @get:Rule val compose = createComposeRule()

  /**
   * Wraps the content in the library theme so that colours and dimensions come from it.
   */
  private fun themed(content: @Composable () -> Unit) = compose.setContent { ClerkMaterialTheme(content = content) }

  @Test
  fun avatarEditMenuShowsItsItemsAndRunsEachCallback() {
    val calls = mutableListOf<String>()
    themed {
      // The edit button's content description comes from `editText`, which is why the menu is
      // opened by clicking "Account".
      AvatarView(
        imageUrl = null, size = AvatarSize.LARGE, shape = RectangleShape, type = AvatarType.USER,
        showEditButton = true, editText = R.string.account,
        onEdit = { calls += "edit" }, onChoosePhoto = { calls += "choose" }, onRemovePhoto = { calls += "remove" },
      )
    }
    // The menu closes after each choice, so it is reopened at the start of every loop pass. Each
    // item must call only its own callback.
    for ((item, call) in listOf("Account" to "edit", "Choose photo" to "choose", "Remove photo" to "remove")) {
      compose.onNodeWithContentDescription("Account").performClick()
      compose.onNodeWithText("Choose photo").assertExists()
      compose.onNodeWithText(item).performClick()
      compose.onNodeWithText("Choose photo").assertDoesNotExist()
      assertEquals(call, calls.last())
    }
  }

  @Test
  fun avatarWithoutPhotoOffersNoRemove() {
    themed {
      // Without `editText`, the button is found by "Edit avatar", and `hasPhoto = false` leaves
      // out the remove item.
      AvatarView(imageUrl = null, size = AvatarSize.SMALL, shape = RectangleShape, type = AvatarType.ORGANIZATION, showEditButton = true, hasPhoto = false)
    }
    compose.onNodeWithContentDescription("Edit avatar").performClick()
    compose.onNodeWithText("Choose photo").assertExists()
    compose.onNodeWithText("Remove photo").assertDoesNotExist()
  }

  @Test
  fun organizationLogoWithoutUrlShowsTheFallbackIcon() {
    themed { OrganizationLogo(imageUrl = null) }
    compose.onNodeWithContentDescription("Logo").assertExists()
  }

  @Test
  fun organizationAvatarWithoutASizeTakesTheMediumOne() {
    // A null size is expected to fall back to the medium avatar size.
    themed { OrganizationAvatar(Modifier.testTag("avatar"), size = null, imageUrl = null) }
    compose.onNodeWithTag("avatar").assertHeightIsEqualTo(avatarSizeMedium)
  }

  @Test
  fun lastUsedBadgeOnlyWhenVisible() {
    // The badge is an overlay on the wrapped content, and both must be present when it is visible.
    themed { LastUsedAuthBadgeOverlay(visible = true) { Text("Google") } }
    compose.onNodeWithText("Google").assertExists()
    compose.onNodeWithText("Last used").assertExists()
  }

  @Test
  fun hiddenBadgeIsLeftOut() {
    // When hidden, the badge is absent from the tree, not just invisible.
    themed { LastUsedAuthBadgeOverlay(visible = false) { Text("Google") } }
    compose.onNodeWithText("Last used").assertDoesNotExist()
  }

  @Test
  fun moreMenuLeavesOutHiddenItemsAndReportsTheChosenId() {
    var chosen: Int? = null
    themed {
      ItemMoreMenu(
        items = persistentListOf(DropDownItem(1, "Verify"), DropDownItem(2, "Secret", isHidden = true), DropDownItem(3, "Remove", danger = true)),
        onItemSelected = { chosen = it },
      )
    }
    compose.onNodeWithContentDescription("More actions").performClick()
    compose.onNodeWithText("Verify").assertExists()
    compose.onNodeWithText("Secret").assertDoesNotExist()
    compose.onNodeWithText("Remove").performClick()
    assertEquals(3, chosen)
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  fun progressIndicatorFillsTheFirstSegments() {
    lateinit var view: View
    themed {
      view = LocalView.current
      // With 400 dp and two segments, each segment is 200 dp wide and `filled = 1` colours only
      // the first.
      ClerkLinearProgressIndicator(filled = 1, modifier = Modifier.width(400.dp), segments = 2)
    }
    compose.runOnIdle {
      val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
      view.draw(Canvas(bitmap))
      // Samples the pixel row 2 dp below the top of the view, converted from dp to pixels with the
      // display density.
      val y = (2 * view.resources.displayMetrics.density).toInt()
      val x = { dp: Int -> (dp * view.resources.displayMetrics.density).toInt() }
      // A pixel at 100 dp, in the first segment, has the primary colour, and one at 300 dp, in the
      // second segment, does not.
      assertEquals(defaultClerkColors.primary!!.toArgb(), bitmap.getPixel(x(100), y))
      assertNotEquals(defaultClerkColors.primary!!.toArgb(), bitmap.getPixel(x(300), y))
    }
  }

  @Test
  fun dismissHandlerPrefersOnDismissElsePopsTheBackDispatcher() {
    var dismissed = 0
    var popped = 0
    lateinit var withLambda: () -> Unit
    lateinit var withoutLambda: () -> Unit
    compose.setContent {
      // Registers a back callback that only counts presses, so a fallback to the back dispatcher
      // can be observed.
      LocalOnBackPressedDispatcherOwner.current!!.onBackPressedDispatcher.addCallback(
        object : OnBackPressedCallback(true) {
          override fun handleOnBackPressed() {
            popped++
          }
        }
      )
      withLambda = rememberDismissHandler { dismissed++ }
      withoutLambda = rememberDismissHandler(null)
    }
    compose.runOnIdle {
      withLambda()
      // A handler given a lambda calls it and does not press back. A handler given null sends one
      // back press to the dispatcher.
      assertEquals(1 to 0, dismissed to popped)
      withoutLambda()
      assertEquals(1 to 1, dismissed to popped)
    }
  }
}
