/*
 * Draws an avatar image that Coil loads asynchronously, clipped to a shape, with a progress
 * spinner while it loads and a fallback icon chosen by avatar type when loading fails. It can also
 * put an edit button over the avatar that opens a dropdown of photo actions. AvatarView packs the
 * string resource ids and callbacks into AvatarMenuLabels and AvatarMenuCallbacks, which pass down
 * through editButton, dropdownMenu and dropdownMenuContent. The menu's open state is one
 * remembered MutableState owned by editButton. OrganizationAvatar and OrganizationLogo run their
 * content inside ClerkMaterialTheme(theme), so the theme lookups inside happen within that
 * wrapper.
 */
package com.dradalin.ui.core.avatar

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import coil3.compose.SubcomposeAsyncImage
import com.dradalin.api.Clerk
import com.dradalin.api.ui.ClerkTheme
import com.dradalin.ui.R
import com.dradalin.ui.core.dimens.avatarSizeLarge
import com.dradalin.ui.core.dimens.avatarSizeMedium
import com.dradalin.ui.core.dimens.avatarSizeSmall
import com.dradalin.ui.core.dimens.avatarSizeXLarge
import com.dradalin.ui.core.dimens.borderWidth
import com.dradalin.ui.core.dimens.editButtonSize
import com.dradalin.ui.core.dimens.menuVerticalOffset
import com.dradalin.ui.core.dimens.shadowElevation
import com.dradalin.ui.theme.ClerkMaterialTheme
import app.auth.ContentColorProvider
import app.ui.color.BackgroundModifiers
import app.ui.color.ColorToLong
import avatarmenu.AvatarMenuCallbacks
import avatarmenu.AvatarMenuLabels
import avatarmenu.ColorAlias
import kotlin.text.isBlank

/**
 * Renders a user or organization avatar with an optional edit menu.
 *
 * @param imageUrl Remote image URL used when [imageModel] is not supplied.
 * @param size Avatar size variant.
 * @param shape Avatar clip shape.
 * @param type User or organization icon variant.
 * @param modifier Layout modifier.
 * @param imageModel Image model passed to [SubcomposeAsyncImage].
 * @param hasPhoto Shows the remove-photo action.
 * @param showIcon Shows a fallback icon when the image fails to load.
 * @param onEdit Callback invoked for the edit action.
 * @param onChoosePhoto Callback invoked for the choose-photo action.
 * @param onRemovePhoto Callback invoked for the remove-photo action.
 */
@Composable
internal fun AvatarView(
  imageUrl: String?,
  size: AvatarSize,
  shape: Shape,
  type: AvatarType,
  modifier: Modifier = Modifier,
  imageModel: Any? = imageUrl,
  showEditButton: Boolean = false,
  editText: Int = R.string.edit_avatar,
  choosePhotoText: Int = R.string.choose_photo,
  removePhotoText: Int = R.string.remove_photo,
  hasPhoto: Boolean = true,
  showIcon: Boolean = true,
  onEdit: () -> Unit = ::doNothingOnEdit,
  onChoosePhoto: () -> Unit = ::doNothingOnChoosePhoto,
  onRemovePhoto: () -> Unit = ::doNothingOnRemovePhoto,
) {
  // Only USER gets the user drawable; every other AvatarType, ORGANIZATION included, falls back to
  // the organization drawable.
  val fallbackIcon =
    if (type == AvatarType.USER) R.drawable.ic_user else R.drawable.ic_organization
  // wrapContentSize comes before the caller's modifier, so the Box sizes itself to the avatar and
  // the caller's modifier is then added after it.
  Box(modifier = Modifier
    .wrapContentSize()
    .then(modifier), contentAlignment = Alignment.Center) {
    val logoDescription = stringResource(R.string.logo)
    // The when covers all four AvatarSize values, so adding a size variant means adding its
    // dimension here.
    val iconSize =
      when (size) {
        AvatarSize.SMALL -> avatarSizeSmall
        AvatarSize.MEDIUM -> avatarSizeMedium
        AvatarSize.LARGE -> avatarSizeLarge
        AvatarSize.X_LARGE -> avatarSizeXLarge
      }
    // imageModel defaults to imageUrl, so a caller can pass a prebuilt model that replaces the
    // URL. FillBounds stretches the image to exactly iconSize and ignores its aspect ratio. When
    // showIcon is false, the error slot draws nothing and leaves an empty clipped area.
    SubcomposeAsyncImage(
      model = imageModel,
      contentDescription = logoDescription,
      modifier = Modifier
        .size(iconSize)
        .clip(shape),
      loading = { CircularProgressIndicator() },
      error = { error ->
        if (showIcon)
          Icon(
            painterResource(fallbackIcon),
            null,
            tint = ContentColorProvider.contentColor(
              ClerkMaterialTheme.colors.palette,
            ),
          )
      },
      contentScale = ContentScale.FillBounds,
    )
    // The edit button comes after the image in the same Box, so it is drawn on top of the avatar.
    if (showEditButton) {
      // hasPhoto travels inside the labels object because dropdownMenuContent reads it there to
      // decide whether the remove item appears.
      val labels =
        AvatarMenuLabels(
          editText = editText,
          choosePhotoText = choosePhotoText,
          removePhotoText = removePhotoText,
          hasPhoto = hasPhoto,
        )
      val callbacks =
        AvatarMenuCallbacks(
          onEdit = onEdit,
          onChoosePhoto = onChoosePhoto,
          onRemovePhoto = onRemovePhoto,
        )
      editButton(labels = labels, callbacks = callbacks)
    }
  }
}

/**
 * These no-op functions are the default callbacks, so AvatarView works with no edit handlers.
 */
private fun doNothingOnEdit() {}

private fun doNothingOnChoosePhoto() {}

private fun doNothingOnRemovePhoto() {}

/**
 * editButton is a BoxScope extension so it can align itself to the bottom-end corner of the
 * avatar's Box.
 */
@Composable
private fun BoxScope.editButton(labels: AvatarMenuLabels, callbacks: AvatarMenuCallbacks) {
  // remember keeps the flag across recompositions. It starts closed and is owned by this button
  // alone, so each avatar keeps its own menu state.
  val expanded = remember { mutableStateOf(false) }
  // The button and the menu share this inner Box, so the menu is laid out from the button's
  // position and not from the whole avatar.
  Box(
    modifier = Modifier.align(Alignment.BottomEnd),
    contentAlignment = Alignment.TopStart,
  ) {
    val themeColors = ClerkMaterialTheme.colors
    // The palette's shadow color at 8% alpha is used for both the ambient and spot shadows, and
    // the same color again for the button border.
    val buttonShadowColor = themeColors.palette.shadow!!.copy(alpha = 0.08f)
    val theme = ClerkMaterialTheme
    // A click only sets expanded to true. The menu closes through hideMenu, either when it is
    // dismissed or after an item's action runs.
    Surface(
      onClick = { showMenu(expanded) },
      modifier =
      Modifier
        .size(editButtonSize)
        .shadow(shadowElevation, theme.shape, ambientColor = buttonShadowColor, spotColor = buttonShadowColor),
      shape = theme.shape,
      border = BorderStroke(borderWidth, themeColors.palette.shadow!!.copy(alpha = 0.08f)),
    ) {
      editButtonIcon(labels)
    }
    // expanded.value is read here during composition, so each write by showMenu or hideMenu
    // recomposes the menu open or closed.
    dropdownMenu(expanded = expanded.value, labels = labels, callbacks = callbacks) {
      hideMenu(expanded = expanded)
    }
  }
}

@Composable
private fun dropdownMenu(
  expanded: Boolean,
  labels: AvatarMenuLabels,
  callbacks: AvatarMenuCallbacks,
  onDismiss: () -> Unit,
) {
  val theme = ClerkMaterialTheme
  // The menu is at least 144 dp wide, is shifted down by menuVerticalOffset and has a border in
  // the computed border color at 6% alpha.
  DropdownMenu(
    expanded = expanded,
    onDismissRequest = onDismiss,
    modifier = BackgroundModifiers.menuBackground(theme.colors.palette, Modifier)
      .defaultMinSize(minWidth = 144.dp),
    offset = DpOffset(0.dp, menuVerticalOffset),
    border = BorderStroke(borderWidth, theme.computedColors.border.copy(alpha = 0.06f)),
  ) {
    dropdownMenuContent(onDismiss = onDismiss, callbacks = callbacks, labels = labels)
  }
}

@Composable
private fun ColumnScope.dropdownMenuContent(
  onDismiss: () -> Unit,
  callbacks: AvatarMenuCallbacks,
  labels: AvatarMenuLabels,
) {
  // Edit and choose-photo are always listed. Remove-photo is added only when hasPhoto is true, so
  // hasPhoto = false leaves two items.
  DropdownMenuItem(
    text = { editItemText(labels) },
    onClick = { runEditAction(onDismiss, callbacks) },
  )
  DropdownMenuItem(
    text = { choosePhotoItemText(labels) },
    onClick = { runChoosePhotoAction(onDismiss, callbacks) },
  )
  if (labels.hasPhoto) {
    DropdownMenuItem(
      text = { removePhotoItemText(labels) },
      onClick = { runRemovePhotoAction(onDismiss, callbacks) },
    )
  }
}

/**
 * Each run helper first calls the dismiss action, which sets expanded to false, and then calls the
 * caller's callback. This way the menu state is already closed when the callback runs.
 */
private fun runEditAction(action: () -> Unit, callbacks: AvatarMenuCallbacks) {
  action()
  callbacks.onEdit()
}

private fun runChoosePhotoAction(action: () -> Unit, callbacks: AvatarMenuCallbacks) {
  action()
  callbacks.onChoosePhoto()
}

private fun runRemovePhotoAction(action: () -> Unit, callbacks: AvatarMenuCallbacks) {
  action()
  callbacks.onRemovePhoto()
}

@Composable
private fun editItemText(labels: AvatarMenuLabels) =
  Text(
    text = stringResource(labels.editText),
    style = ClerkMaterialTheme.typography.bodyLarge,
  )

@Composable
private fun choosePhotoItemText(labels: AvatarMenuLabels) =
  Text(
    text = stringResource(labels.choosePhotoText),
    style = ClerkMaterialTheme.typography.bodyLarge,
  )

/**
 * Only the remove item has a color set, taken from ColorToLong.removeActionColor, which sets it
 * apart from the other two items.
 */
@Composable
private fun removePhotoItemText(labels: AvatarMenuLabels) =
  Text(
    text = stringResource(labels.removePhotoText),
    color = ColorToLong.removeActionColor(ClerkMaterialTheme.colors.palette),
    style = ClerkMaterialTheme.typography.bodyLarge,
  )

/**
 * The icon's content description reuses the edit label, so the button is announced with the same
 * text as the edit menu item.
 */
@Composable
private fun editButtonIcon(labels: AvatarMenuLabels) =
  Box(modifier = Modifier, contentAlignment = Alignment.Center) {
    Icon(
      painter = painterResource(R.drawable.ic_edit),
      contentDescription = stringResource(labels.editText),
      tint = ColorAlias.iconColor(ClerkMaterialTheme.colors.palette),
    )
  }

/**
 * showMenu and hideMenu are the only writers of the expanded state.
 */
private fun showMenu(expanded: MutableState<Boolean>) {
  expanded.value = true
}

private fun hideMenu(expanded: MutableState<Boolean>) {
  expanded.value = false
}

/** Displays the organization logo as an avatar. */
@Composable
fun OrganizationAvatar(
  modifier: Modifier = Modifier,
  shape: Shape? = null,
  size: AvatarSize? = AvatarSize.MEDIUM,
  theme: ClerkTheme? = null,
  imageUrl: String? = Clerk.organizationLogoUrl,
) = ClerkMaterialTheme(theme) { organizationAvatarContent(shape, imageUrl, size, modifier) }

/**
 * A null shape falls back to the theme shape and a null size to MEDIUM. showEditButton keeps its
 * false default, so this avatar never shows the edit menu.
 */
@Composable
private fun organizationAvatarContent(
  shape: Shape?,
  imageUrl: String?,
  size: AvatarSize?,
  modifier: Modifier,
) {
  val avatarShape = shape ?: ClerkMaterialTheme.shape
  AvatarView(
    imageUrl = imageUrl,
    size = size ?: AvatarSize.MEDIUM,
    shape = avatarShape,
    type = AvatarType.ORGANIZATION,
    modifier = modifier,
  )
}

/** Displays a logo image and falls back to an icon when no URL is available. */
@Composable
fun OrganizationLogo(
  modifier: Modifier = Modifier,
  maxWidth: Dp? = null,
  maxHeight: Dp? = null,
  theme: ClerkTheme? = null,
  imageUrl: String? = Clerk.organizationLogoUrl,
) = ClerkMaterialTheme(theme) { organizationLogoContent(maxWidth, maxHeight, imageUrl, modifier) }

@Composable
private fun organizationLogoContent(
  maxWidth: Dp?,
  maxHeight: Dp?,
  imageUrl: String?,
  modifier: Modifier,
) {
  // With no maxWidth, the width cap is four times the height. For example, a 24 dp height gives a
  // 96 dp cap.
  val resolvedHeight = maxHeight ?: ClerkMaterialTheme.design.logoMaxHeight
  val resolvedWidth = maxWidth ?: (resolvedHeight * 4f)
  // A null URL, or one that is empty or whitespace only, skips loading. It draws a square
  // organization icon of side resolvedHeight and returns early.
  if (imageUrl == null || imageUrl.isBlank()) {
    Icon(
      painter = painterResource(R.drawable.ic_organization),
      contentDescription = stringResource(R.string.logo),
      modifier = modifier.size(resolvedHeight),
      tint = ContentColorProvider.contentColor(ClerkMaterialTheme.colors.palette),
    )
    return
  }
  // The Box has a fixed height and a width that runs from resolvedHeight up to resolvedWidth. With
  // a 24 dp height and no maxWidth, that is 24 to 96 dp.
  Box(
    modifier =
      modifier
        .defaultMinSize(minWidth = resolvedHeight)
        .height(resolvedHeight)
        .widthIn(max = resolvedWidth),
    contentAlignment = Alignment.Center,
  ) {
    // ContentScale.Fit keeps the logo's aspect ratio inside the Box, and the spinner is half the
    // height. Unlike the icon used for a blank URL, the error icon gets no size or tint.
    SubcomposeAsyncImage(
      model = imageUrl,
      contentDescription = stringResource(R.string.logo),
      modifier = Modifier.fillMaxSize(),
      loading = { loading ->
        CircularProgressIndicator(modifier = Modifier.size(resolvedHeight / 2f))
      },
      error = {
        Icon(
          painter = painterResource(R.drawable.ic_organization),
          contentDescription = null,
        )
      },
      contentScale = ContentScale.Fit,
    )
  }
}
