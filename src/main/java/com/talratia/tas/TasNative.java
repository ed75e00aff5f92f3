/*
 * Declares only static native methods with no Java bodies, so each call goes straight into a
 * library that must already be loaded; if it is not, the JVM throws UnsatisfiedLinkError. Most
 * methods take a long handle first, wide enough for a native pointer on 64-bit ABIs, and many also
 * take one of the TAS_* objects. Every name is overloaded, so the native side must export or
 * register each method under its JNI long name, which encodes the parameter types.
 */
package com.talratia.tas;

public final class TasNative {

  /**
   * Seven overloads share the name b. Under the JNI long-name rule this parameterless one ends in
   * a bare double underscore, and adding or removing a parameter changes the symbol the JVM looks
   * for.
   */
  public final static native int b();

  public final static native int b(int value);

  /**
   * Overloads are told apart only by their parameter lists and never by return type. That is why
   * this int-returning b(long, TAS_VERSION_INFO) can sit beside the void b(long, TAS_VERSION_INFO,
   * int).
   */
  public final static native int b(long handle, TAS_VERSION_INFO versionInfo);

  public final static native String b(long handle, TAS_DRA_ITEM_INFO itemInfo);

  public final static native String b(long handle, TAS_RA_RISK_ASSESSMENT riskAssessment);

  public final static native void b(long handle);

  public final static native void b(long handle, TAS_VERSION_INFO versionInfo, int value);

  public final static native int j();

  public final static native int j(long handle, TAS_BEHAVE_SCORE score);

  public final static native int j(long handle, TAS_DRA_ITEM_INFO itemInfo);

  public final static native int j(long handle, TAS_RA_RISK_ASSESSMENT riskAssessment);

  public final static native int j(long handle, TAS_VERSION_INFO versionInfo);

  public final static native int j(long handle, String text);

  public final static native int j(long handle, String text, String text2);

  /**
   * Arrays are passed by reference, so native code can write into data or results and the caller
   * sees the change after the call returns. A null array reaches native code as a null jarray.
   */
  public final static native int j(long handle, byte[] data, long[] results);

  public final static native int j(String text);

  public final static native int j(long[] handles);

  public final static native int j(long[] handles, String text);

  /**
   * Unlike j(String) and j(long[]), this one-argument j returns long, so its result has the same
   * width as the handle parameters.
   */
  public final static native long j(int value);

  public final static native void j(long handle);

  public final static native void j(long handle, TAS_BEHAVE_SCORE score, int value);

  public final static native void j(long handle, TAS_DRA_ITEM_INFO itemInfo, int value);

  public final static native void j(long handle, TAS_DRA_ITEM_INFO itemInfo, String text);

  public final static native void j(long handle, TAS_RA_RISK_ASSESSMENT riskAssessment, int value);

  public final static native void j(long handle, TAS_RA_RISK_ASSESSMENT riskAssessment, String text);

  public final static native void j(long handle, TAS_VERSION_INFO versionInfo, int value);

  public final static native void n(long handle);

  public final static native int o();

  public final static native int o(long handle, int value, long arg, TAS_DRA_ITEM_INFO itemInfo);

  public final static native int o(long handle, TAS_BEHAVE_SCORE score);

  public final static native int o(long handle, TAS_VERSION_INFO versionInfo);

  public final static native int o(long handle, String text);

  /**
   * This signature differs from o(long, String, byte[], long[]) only by the int. Reordering or
   * retyping any parameter changes which native symbol must exist.
   */
  public final static native int o(long handle, String text, int value, byte[] data, long[] results);

  public final static native int o(long handle, String text, int value, long[] results);

  public final static native int o(long handle, String text, long arg, int value);

  public final static native int o(long handle, String text, long arg, long arg2, TAS_RA_RISK_ASSESSMENT riskAssessment, int value);

  public final static native int o(long handle, String text, long arg, TAS_DRA_ITEM_INFO itemInfo);

  public final static native int o(long handle, String text, String text2);

  public final static native int o(long handle, String text, byte[] data, long[] results);

  public final static native int o(long handle, String text, int[] results);

  public final static native int o(long handle, byte[] data, long[] results);

  public final static native int o(long handle, int[] results);

  public final static native int o(String text);

  public final static native int o(String text, byte[] data, long[] results);

  /**
   * Here the byte array comes before the handle, unlike in the other overloads. A call with the
   * handle first therefore binds to a different overload or does not compile.
   */
  public final static native int o(byte[] data, long handle, String text, int[] results);

  public final static native int o(byte[] data, long[] results);

  public final static native int o(int[] results);

  public final static native int o(long[] handles);

  public final static native int o(long[] handles, String text);

  /**
   * o(int), j(int), u(int) and w(int) all return long, the same width as the handle arguments.
   */
  public final static native long o(int value);

  public final static native String o(long handle, TAS_DRA_ITEM_INFO itemInfo);

  public final static native String o(long handle, TAS_RA_RISK_ASSESSMENT riskAssessment);

  public final static native void o(long handle);

  public final static native void o(long handle, TAS_BEHAVE_SCORE score, int value);

  public final static native void o(long handle, TAS_BEHAVE_SCORE score, String text);

  public final static native void o(long handle, TAS_DRA_ITEM_INFO itemInfo, int value);

  public final static native void o(long handle, TAS_DRA_ITEM_INFO itemInfo, long arg);

  public final static native void o(long handle, TAS_DRA_ITEM_INFO itemInfo, String text);

  public final static native void o(long handle, TAS_RA_RISK_ASSESSMENT riskAssessment, int value);

  public final static native void o(long handle, TAS_RA_RISK_ASSESSMENT riskAssessment, String text);

  public final static native void o(long handle, TAS_VERSION_INFO versionInfo, int value);

  public final static native int p();

  public final static native int p(int value);

  public final static native int p(long handle);

  public final static native int p(long handle, TAS_BEHAVE_SCORE score, int value);

  public final static native int p(long handle, TAS_DRA_ITEM_INFO itemInfo);

  public final static native int p(long handle, TAS_VERSION_INFO versionInfo);

  public final static native int p(String text);

  public final static native String p(long handle, TAS_BEHAVE_SCORE score);

  public final static native String p(long handle, TAS_RA_RISK_ASSESSMENT riskAssessment);

  public final static native void p(long handle, TAS_DRA_ITEM_INFO itemInfo, int value);

  public final static native void p(long handle, TAS_RA_RISK_ASSESSMENT riskAssessment, String text);

  public final static native void p(long handle, TAS_VERSION_INFO versionInfo, int value);

  public final static native int r();

  public final static native int r(int value);

  public final static native int r(long handle);

  public final static native int r(long handle, TAS_DRA_ITEM_INFO itemInfo);

  public final static native int r(long handle, TAS_RA_RISK_ASSESSMENT riskAssessment);

  public final static native int r(long handle, TAS_VERSION_INFO versionInfo);

  public final static native void r(long handle, TAS_VERSION_INFO versionInfo, int value);

  public final static native int u();

  public final static native int u(long handle);

  public final static native int u(long handle, TAS_VERSION_INFO versionInfo);

  public final static native long u(int value);

  public final static native long u(long handle, TAS_DRA_ITEM_INFO itemInfo);

  public final static native void u(long handle, TAS_VERSION_INFO versionInfo, int value);

  public final static native int w(long handle);

  public final static native int w(long handle, TAS_VERSION_INFO versionInfo);

  public final static native long w(int value);

}
