package ish.de.ibm.com.bluepostboxsdk.network.base;

/**
 * Interface implemented by all request packers (responsable for packing requests
 * and preparing them for sending)
 */
public interface IRequestPack {
    /**
     * Preparing the JSON for the current Java object.
     * @return The created JSON.
     */
    String packRequestAsJson();
}
