/*
 * Declares no members of its own; BaseColumns supplies _ID and _COUNT.
 */
package ish.de.ibm.com.bluepostboxsdk.database2;

import android.provider.BaseColumns;

public interface UnprocessedMessagesContract extends BaseColumns {
}
