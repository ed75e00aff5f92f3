/*
 * Wraps a native client-info record held as a raw pointer. The public constructor allocates the
 * record through TasJNI and owns it, and the setters copy Java strings into it. release frees it
 * at most once when the object is finalized. Each call passes this along with the pointer, which
 * keeps the wrapper reachable for the whole native call.
 */
package com.talratia.tas;

public final class TasClientInfoNative {
  private transient long nativePtr;
  protected transient boolean ownsNative;

  private TasClientInfoNative(long cPtr, boolean own) {
    ownsNative = own;
    nativePtr = cPtr;
  }

  /**
   * A null wrapper yields a zero pointer.
   */
  protected static long getCPtr(TasClientInfoNative obj) {
    return (obj == null) ? 0 : obj.nativePtr;
  }

  protected final void finalize() {
    release();
  }

  /**
   * The ownership flag is cleared before the native free, and the pointer is zeroed in every case,
   * so a second call does nothing.
   */
  private synchronized void release() {
    if (nativePtr != 0L) {
      if (ownsNative) {
        ownsNative = false;
        TasJNI.o(nativePtr);
      }
      nativePtr = 0L;
    }
  }

  private void setIntValue(int token_key) {
   TasJNI.o(nativePtr, this, token_key);
  }

  private int getIntValue() {
    return TasJNI.o(nativePtr, this);
  }

  public final void setVendorId(String vendor_id) {
    TasJNI.o(nativePtr, this, vendor_id);
  }

  private String getComment() {
    return TasJNI.j(nativePtr, this);
  }

  public final void setClientId(String client_id) {
    TasJNI.j(nativePtr, this, client_id);
  }

  private String getClientKey() {
    return TasJNI.p(nativePtr, this);
  }

  public final void setComment(String comment) {
    TasJNI.p(nativePtr, this, comment);
  }

  private String getClientId() {
    return TasJNI.r(nativePtr, this);
  }

  public final void setClientKey(String token_key) {
    TasJNI.r(nativePtr, this, token_key);
  }

  private String getVendorId() {
    return TasJNI.b(nativePtr, this);
  }

  /**
   * Allocates a fresh native record and marks it owned, so finalization will free it.
   */
  public TasClientInfoNative() {
    this(TasJNI.o(), true);
  }

}
