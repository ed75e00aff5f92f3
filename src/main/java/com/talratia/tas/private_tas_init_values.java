/*
 * Wraps an owned native record that holds a tag string. Its free method, delete, is public, so a
 * caller can release the record early; after that, setTag and getTag pass a zero pointer.
 */
package com.talratia.tas;

public class private_tas_init_values {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected private_tas_init_values(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(private_tas_init_values obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        TasJNI.p(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setTag(String tag_string) {
    TasJNI.o(swigCPtr, this, tag_string);
  }

  public String getTag() {
    return TasJNI.o(swigCPtr, this);
  }

  public private_tas_init_values() {
    this(TasJNI.p(), true);
  }

}
