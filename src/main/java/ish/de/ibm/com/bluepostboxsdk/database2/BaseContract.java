/*
 * Adds nothing to BaseColumns; AccountDataContract, ContextContract and NodeContract extend it.
 */
package ish.de.ibm.com.bluepostboxsdk.database2;

import android.provider.BaseColumns;

public interface BaseContract extends BaseColumns {
}
