package app.ui.color

import androidx.compose.ui.graphics.Color
import com.dradalin.api.ui.ClerkColors

object ColorToLong {
  /** The colour of a destructive menu action: the palette's danger colour. */
  fun removeActionColor(colors: ClerkColors): Color = colors.danger!!

  /** The colour's packed value, for Java callers, which can't unbox a Color. */
  @JvmStatic
  @JvmName("packedValue")
  fun packedValue(color: Color?): Long = color!!.value.toLong()
}
