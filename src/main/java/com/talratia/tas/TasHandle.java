/*
 * Holds a raw native handle value; it is 0 after the no-argument constructor, and a null wrapper
 * also maps to 0.
 */
package com.talratia.tas;

public final class TasHandle {
  private transient long nativePtr;

  private TasHandle(long cPtr) {
    nativePtr = cPtr;
  }

  protected TasHandle() {
    nativePtr = 0;
  }

  private static long getCPtr(TasHandle obj) {
    return (obj == null) ? 0 : obj.nativePtr;
  }
}
