package ish.de.ibm.com.bluepostboxsdk.status;

/**
 * The kind of internet connection the device has.
 */
public enum InternetConnectionStatus {
    NotConnected,
    Mobile,
    Wifi,
    BluetoothTethering
}
