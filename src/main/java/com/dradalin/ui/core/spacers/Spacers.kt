package com.dradalin.ui.core.spacers

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.dradalin.ui.core.dimens.dp12
import com.dradalin.ui.core.dimens.dp16
import com.dradalin.ui.core.dimens.dp20
import com.dradalin.ui.core.dimens.dp24
import com.dradalin.ui.core.dimens.dp32
import com.dradalin.ui.core.dimens.dp4
import com.dradalin.ui.core.dimens.dp8

/**
 * Predefined spacers built on the shared dimens.
 *
 * The number in each spacer's name is the size of the spacer.
 */
internal object Spacers {
    /** Predefined vertical spacers of given size. */
    internal object Vertical {
        /**
         * Only height is set, so width stays zero; inside a Row this adds no horizontal gap and
         * can only make the row at least dp4 tall.
         */
        @Composable
        fun Spacer4() = Spacer(Modifier.height(dp4))

        @Composable
        fun Spacer8() = Spacer(Modifier.height(dp8))

        @Composable
        fun Spacer12() = Spacer(Modifier.height(dp12))

        @Composable
        fun Spacer16() = Spacer(Modifier.height(dp16))

        @Composable
        fun Spacer20() = Spacer(Modifier.height(dp20))

        @Composable
        fun Spacer24() = Spacer(Modifier.height(dp24))

        @Composable
        fun Spacer32() = Spacer(Modifier.height(dp32))
    }

    /** Predefined horizontal spacers of given size. */
    internal object Horizontal {
        /**
         * Only width is set, so height stays zero; in a Column these add no vertical gap, so use
         * them in a Row.
         */
        @Composable fun Spacer8() = Spacer(Modifier.width(dp8))

        @Composable fun Spacer16() = Spacer(Modifier.width(dp16))
    }
}
