package com.talratia.tas;

/**
 * Stand-in for the TAS library's value object: the value of an init entry.
 */
public class TAS_OBJECT {
  private final long value;

  public TAS_OBJECT(long value) {
    this.value = value;
  }

  public long getValue() {
    return value;
  }
}
