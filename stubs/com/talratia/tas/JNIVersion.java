package com.talratia.tas;

/**
 * Stand-in for the TAS library's JNI version check, which atasImpl calls once the native libraries
 * are loaded. The check is answered by the native library, which is not on this machine.
 */
final class JNIVersion {
  static native boolean checkJNIVersion();
}
