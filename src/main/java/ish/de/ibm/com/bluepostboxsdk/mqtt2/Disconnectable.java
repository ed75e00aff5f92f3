/*
 * Callback that DisconnectAlarm invokes when its scheduled disconnect broadcast arrives.
 */
package ish.de.ibm.com.bluepostboxsdk.mqtt2;

public interface Disconnectable {

    void disconnect();
}
