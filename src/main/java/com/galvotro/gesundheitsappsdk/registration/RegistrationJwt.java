/*
 * Specialises the JWT for registration: reads the contract number and user name claims, and moves
 * the token into and out of the SDK's RegistrationData by splitting it across numbered
 * AuthTokenPart fields and joining them back.
 */
package com.galvotro.gesundheitsappsdk.registration;

import android.util.Pair;

import ish.de.ibm.com.bluepostboxsdk.client.RegistrationData;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;

public class RegistrationJwt extends Jwt {

    private static final String CONTRACT_NUMBER = "contractnumber";

    private static final String USERNAME = "preferred_username";

    private static final double TOKEN_PART_COUNT = 30.0;

    private static final String TOKEN_REGISTRATION_FIELD = "AuthTokenPart";

    public RegistrationJwt(final String token) {
        super(token);
    }

    public String getContractNumber() {
        return (String) getClaim(CONTRACT_NUMBER);
    }

    public RegistrationData toRegistrationData() {
        final RegistrationData registrationData = new RegistrationData();

        // The double divisor forces floating division before ceil; e.g. a 100-character token
        // gives ceil(3.33) = 4, so 25 parts AuthTokenPart1 to AuthTokenPart25, and never more than
        // 30 parts.
        final int partSize = (int) Math.ceil(getToken().length() / TOKEN_PART_COUNT);

        int part = 1;
        for (int startPos = 0; startPos < getToken().length(); startPos += partSize) {
            registrationData.addItem(TOKEN_REGISTRATION_FIELD + part,
                    getToken().substring(startPos, Math.min(getToken().length(), startPos + partSize)));
            part++;
        }

        return registrationData;
    }

    public static RegistrationJwt byRegistration(final RegistrationStatus status) {
        if (status == null) {
            return null;
        }

        return byRegistrationData(status.getRegistrationData());
    }

    public static RegistrationJwt byRegistrationData(final RegistrationData registrationData) {
        if (registrationData == null) {
            return null;
        }

        final StringBuilder tokenPartsAssembler = new StringBuilder();
        // Concatenates every field whose key starts with the prefix in the order getData returns
        // them, so the parts must come back in the order they were added for the token to be
        // rebuilt.
        for (final Pair<String, String> entry : registrationData.getData()) {
            if (entry.first.startsWith(TOKEN_REGISTRATION_FIELD)) {
                tokenPartsAssembler.append(entry.second);
            }
        }

        return new RegistrationJwt(tokenPartsAssembler.toString());
    }

    /**
     * A null status or missing registration data gives false; otherwise the contract number claims
     * of both tokens are compared.
     */
    public boolean matchesRegistration(final RegistrationStatus currentRegistration) {
        final RegistrationJwt registrationJwt = byRegistration(currentRegistration);
        return registrationJwt != null && getContractNumber().equals(registrationJwt.getContractNumber());
    }

    public String getUserName() {
        return (String) getClaim(USERNAME);
    }

}
