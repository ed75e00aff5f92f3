/*
 * Single-method callback that receives an Activity; DocumentScanSDK stores and returns one
 * instance.
 */
package com.ibm.ish.documentscansdk;

import android.app.Activity;

public interface IPasswordRequiredChecked {

    void passwordRequiredChecked(Activity activity);
}
