/*
 * Declares no members; it only inherits the BaseColumns _ID and _COUNT names through BaseContract.
 */
package ish.de.ibm.com.bluepostboxsdk.database2;

public interface ContextContract extends BaseContract {
}
