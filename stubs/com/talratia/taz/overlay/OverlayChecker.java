package com.talratia.taz.overlay;

import android.content.Context;

/**
 * Stand-in for the TAS library's screen overlay check. The check and its report through the
 * overlay callback run in the native library, which is not on this machine, so this finds nothing.
 */
public final class OverlayChecker {
  public static void check(Context context) {
  }
}
