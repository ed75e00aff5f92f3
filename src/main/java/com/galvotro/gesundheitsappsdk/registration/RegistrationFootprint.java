/*
 * Names the steps of a registration attempt, joined into its diagnostic trail.
 */
package com.galvotro.gesundheitsappsdk.registration;

public enum  RegistrationFootprint {
    SYNCHRONIZE,
    REGISTER,
    EXISTING,
    BEGIN,
    REGISTER_PROV,
    AWAIT,
    STATUS,
    REMOVE,
    CLEAR,
    RECONNECT;
}
