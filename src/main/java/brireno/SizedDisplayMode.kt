package brireno

import androidx.compose.ui.unit.Dp
import com.dradalin.ui.organizationswitcher.OrganizationSwitcherDisplayMode

/** A display mode of a custom trigger size. */
internal class SizedDisplayMode(isCompact: Boolean, size: Dp) : OrganizationSwitcherDisplayMode(isCompact, size)
