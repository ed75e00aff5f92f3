package com.talratia.tas;

/**
 * Stand-in for the TAS device-risk library's JNI class: the natives that the wrappers
 * TasClientInfoNative, TasInitEntry, private_tas_init_values and TasInitializer call. Their code is
 * in the library's native part, which is not on this machine; atasImpl reaches none of them before
 * the native libraries are loaded.
 */
final class TasJNI {

  // TasClientInfoNative
  static native long o();

  static native void o(long ptr);

  static native void o(long ptr, TasClientInfoNative self, String vendorId);

  static native void o(long ptr, TasClientInfoNative self, int value);

  static native int o(long ptr, TasClientInfoNative self);

  static native void j(long ptr, TasClientInfoNative self, String clientId);

  static native String j(long ptr, TasClientInfoNative self);

  static native void p(long ptr, TasClientInfoNative self, String comment);

  static native String p(long ptr, TasClientInfoNative self);

  static native void r(long ptr, TasClientInfoNative self, String clientKey);

  static native String r(long ptr, TasClientInfoNative self);

  static native String b(long ptr, TasClientInfoNative self);

  // TasInitEntry
  static native long j();

  static native void j(long ptr);

  static native void o(long ptr, TasInitEntry self, int key);

  static native int o(long ptr, TasInitEntry self);

  static native void o(long ptr, TasInitEntry self, long value);

  static native long j(long ptr, TasInitEntry self);

  // private_tas_init_values
  static native long p();

  static native void p(long ptr);

  static native void o(long ptr, private_tas_init_values self, String tag);

  static native String o(long ptr, private_tas_init_values self);

  // TasInitializer: the native initialisation
  static native int o(long clientInfoPtr, TasClientInfoNative clientInfo, long privatePtr,
      private_tas_init_values privateValues, int flags, TasInitEntry[] entries, int numEntries);
}
