/*
 * Fetches the muted colour from the given ClerkColors and returns it as the long that
 * ColorToLong.packedValue produces.
 */
package app.organizationlist;

import androidx.compose.ui.graphics.Color;

import com.dradalin.api.ui.ClerkColors;

public abstract class MutedColorKt {
    public static long mutedColorValue(ClerkColors clerkColors) {
        Color color = clerkColors.getMuted_QN2ZGVo();
        return app.ui.color.ColorToLong.packedValue(color);
    }
}
