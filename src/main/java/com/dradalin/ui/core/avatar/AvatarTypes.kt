package com.dradalin.ui.core.avatar

/** The sizes an avatar comes in. */
enum class AvatarSize {
  SMALL,
  MEDIUM,
  LARGE,
  X_LARGE,
}

/** Whose avatar it is; it picks the fallback icon. */
enum class AvatarType {
  USER,
  ORGANIZATION,
}
