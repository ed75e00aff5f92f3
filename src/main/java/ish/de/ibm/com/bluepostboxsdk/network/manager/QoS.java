package ish.de.ibm.com.bluepostboxsdk.network.manager;

/**
 * MQTT quality of service levels with their protocol values; every topic uses AT_LEAST_ONCE.
 */
public enum QoS {
    AT_LEAST_ONCE(1);

    private final int value;

    QoS(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
