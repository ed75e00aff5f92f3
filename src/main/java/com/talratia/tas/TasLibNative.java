/*
 * atasImpl calls this after the libraries load and treats any nonzero result as failure.
 */
package com.talratia.tas;

public final class TasLibNative {
  static native int o(Object context, boolean is_log_normal);

}
