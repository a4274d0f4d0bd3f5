package com.dradalin.ui.core.appbar

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import app.auth.ContentColorProvider
import color.AppBarColors

import com.dradalin.api.ui.ClerkDesign
import com.dradalin.api.ui.ClerkTheme
import com.dradalin.ui.R
import com.dradalin.ui.core.composition.LocalAppBarTitle
import com.dradalin.ui.core.dimens.designSpacing
import com.dradalin.ui.core.extensions.withMediumWeight
import com.dradalin.ui.theme.ClerkMaterialTheme

/**
 * Hoisted composable lambdas for the top app bar.
 */
internal object ComposableSingletons {
    /**
     * Lambda containers for the top app bar variants.
     */
    internal object ClerkTopAppbarKt {
        /** Hoisted empty composable slot. */
        internal val emptyContentLambda: @Composable () -> Unit = { emptyContent() }

        /** Hoisted composable that renders the back-navigation icon. */
        internal val backIconLambda: @Composable () -> Unit = { backIconContent() }

        /** Hoisted app bar with default arguments. */
        internal val defaultAppBarLambda: @Composable () -> Unit = { defaultAppBarContent() }

        /** Hoisted boxed app bar with the title box turned off. */
        internal val boxedAppBarLambda: @Composable () -> Unit = { boxedAppBarContent() }

        /** Hoisted app bar with an explicit theme. */
        internal val themedAppBarLambda: @Composable () -> Unit = { themedAppBarContent() }

        /** Hoisted custom logo title text. */
        internal val customLogoTitleLambda: @Composable () -> Unit = { customLogoTitleContent() }

        /** Hoisted composable that renders an app bar wired to a no-op callback. */
        internal val appBarWithNoOpLambda: @Composable () -> Unit = { appBarWithNoOpContent() }

        /** Hoisted app bar with the custom logo provided through [LocalAppBarTitle]. */
        internal val localProvidedLambda: @Composable () -> Unit = { localProvidedContent() }

        /** Hoisted app bar titled for adding an email address. */
        internal val emailAppBarLambda: @Composable () -> Unit = { emailAppBarContent() }

        /** No-op back handler for [defaultAppBarContent]. */
        private fun noOpDefaultClick() = Unit

        /** No-op back handler for [boxedAppBarContent]. */
        private fun noOpBoxedClick() = Unit

        /** No-op back handler for [themedAppBarContent]. */
        private fun noOpThemedClick() = Unit

        /** No-op back handler for [emailAppBarContent]. */
        private fun noOpEmailClick() = Unit

        /** No-op back handler for [appBarWithNoOpContent]. */
        private fun noOpAppBarClick() = Unit

        /**
         * Renders an empty content slot.
         */
        @Composable
        private fun emptyContent() {}

        /**
         * Renders the back arrow icon.
         */
        @Composable
        private fun backIconContent() {
            // The auto-mirrored arrow flips to point the other way in right-to-left layouts. Its
            // tint comes from the theme background, so the icon matches the content color picked
            // for that background.
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = stringResource(R.string.back),
                tint = ContentColorProvider.contentColor(ClerkMaterialTheme.colors.background),
            )
        }

        /**
         * Renders a back-navigation app bar using its defaults.
         */
        @Composable
        private fun defaultAppBarContent() {
            // The Box paints the theme background behind the bar. TopStart pins the bar to the top
            // corner on the reading-start side.
            Box(
                modifier = Modifier.background(ClerkMaterialTheme.colors.background),
                contentAlignment = Alignment.TopStart,
            ) {
                // The back press does nothing; the bar still shows its back affordance.
                ClerkTopAppBar(onBackClicked = { noOpDefaultClick() })
            }
        }

        /**
         * Renders a boxed app bar with the title box turned off.
         */
        @Composable
        private fun boxedAppBarContent() {
            Box(
                modifier = Modifier.background(ClerkMaterialTheme.colors.background),
                contentAlignment = Alignment.TopStart,
            ) {
                // With showTitleInBox off, this differs from the default bar only in that flag.
                ClerkTopAppBar(
                    onBackClicked = { noOpBoxedClick() },
                    showTitleInBox = false,
                )
            }
        }

        /**
         * Renders an app bar with an explicit theme.
         */
        @Composable
        private fun themedAppBarContent() {
            Box(
                modifier = Modifier.background(ClerkMaterialTheme.colors.background),
                contentAlignment = Alignment.TopStart,
            ) {
                // Only spacing is set on the explicit theme; every other design field is left to
                // the ClerkDesign defaults.
                ClerkTopAppBar(
                    onBackClicked = { noOpThemedClick() },
                    showTitleInBox = false,
                    theme = ClerkTheme(design = ClerkDesign(spacing = designSpacing)),
                )
            }
        }

        /**
         * Renders a custom logo text used as the app bar title.
         */
        @Composable
        private fun customLogoTitleContent() {
            // The color is taken from the same background as the icon tint, so the custom title
            // and the back arrow share one content color.
            Text("Custom logo", style = ClerkMaterialTheme.typography.titleLarge.withMediumWeight(), color = ContentColorProvider.contentColor(ClerkMaterialTheme.colors.background))
        }

        /**
         * Renders an app bar with the title box turned off.
         */
        @Composable
        private fun appBarWithNoOpContent() {
            // There is no background Box here, so the bar draws over whatever its caller paints.
            // localProvidedContent supplies that Box around it.
            ClerkTopAppBar(
                onBackClicked = { noOpAppBarClick() },
                showTitleInBox = false,
            )
        }

        /**
         * Renders the app bar with the custom logo provided as its title.
         */
        @Composable
        private fun localProvidedContent() {
            Box(
                modifier = Modifier.background(ClerkMaterialTheme.colors.background),
                contentAlignment = Alignment.TopStart,
            ) {
                // appBarWithNoOpLambda is passed positionally as the provider's content, so the
                // app bar it builds reads customLogoTitleLambda from LocalAppBarTitle. Outside
                // this provider it gets whatever value LocalAppBarTitle has there.
                CompositionLocalProvider(
                    LocalAppBarTitle provides customLogoTitleLambda,
                    appBarWithNoOpLambda,
                )
            }
        }

        /**
         * Renders an app bar with a boxed title and a custom background color.
         */
        @Composable
        private fun emailAppBarContent() {
            Box(
                modifier = Modifier.background(ClerkMaterialTheme.colors.background),
                contentAlignment = Alignment.TopStart,
            ) {
                // The logo is hidden and boxTitle is shown in the title box. The bar background is
                // derived from the theme background through AppBarColors rather than left to the
                // bar's own default.
                ClerkTopAppBar(
                    onBackClicked = { noOpEmailClick() },
                    showLogo = false,
                    showTitleInBox = true,
                    boxTitle = "Add email address",
                    backgroundColor = AppBarColors.backgroundColor(ClerkMaterialTheme.colors.background),
                )
            }
        }
    }
}
