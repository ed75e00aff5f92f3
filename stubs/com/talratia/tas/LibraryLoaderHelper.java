package com.talratia.tas;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for the TAS library's native library loader. It loads through System.loadLibrary and
 * makes no workaround copies of the libraries, so it never uses the workaround and has none to
 * delete.
 */
final class LibraryLoaderHelper {
  static boolean sNativeLibraryHackWasUsed = false;

  static void LoadNativeLibrary(Context context, String name) {
    System.loadLibrary(name);
  }

  /** Whether the app's native library folder holds the library. */
  static boolean checkLibExistsOnApk(String name, Context context) {
    return new File(context.getApplicationInfo().nativeLibraryDir, System.mapLibraryName(name)).isFile();
  }

  static void deleteWorkaroundLibrariesAsynchronously(Context context) {
  }
}
