/*
 * Wraps a native key/value record used as one initialization entry. The public constructor
 * allocates and owns the record, setKey and setValue fill it, and release frees it once on
 * finalization.
 */
package com.talratia.tas;

public final class TasInitEntry {
  private transient long nativePtr;
  protected transient boolean ownsNative;

  private TasInitEntry(long nativePtr, boolean ownsNative) {
    this.ownsNative = ownsNative;
    this.nativePtr = nativePtr;
  }

  private static long getCPtr(TasInitEntry entry) {
    return (entry == null)?0:entry.nativePtr;
  }

  protected final void finalize() {
    release();
  }

  private synchronized void release() {
    if (nativePtr != 0L) {
      if (ownsNative) {
        ownsNative = false;
        TasJNI.j(nativePtr);
      }
      nativePtr=0;
    }
  }

  public final void setKey(int key) {
    TasJNI.o(nativePtr, this, key);
  }

  private int getKey() {
    return TasJNI.o(nativePtr, this);
  }

  /**
   * Reads value.getValue() before the native call, so a null value throws NullPointerException
   * before anything reaches native code.
   */
  public final void setValue(TAS_OBJECT value) {
    TasJNI.o(nativePtr, this, value.getValue());
  }

  private TAS_OBJECT getValue() {
    return new TAS_OBJECT(TasJNI.j(nativePtr, this));
  }

  public TasInitEntry() {
    this(TasJNI.j(), true);
  }

}
