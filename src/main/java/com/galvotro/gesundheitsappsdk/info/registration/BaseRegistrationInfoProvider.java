/*
 * Gives every subclass the REGISTRATION category, so their keys are reported with the registration
 * prefix.
 */
package com.galvotro.gesundheitsappsdk.info.registration;

import com.galvotro.gesundheitsappsdk.info.InfoCategory;
import com.galvotro.gesundheitsappsdk.info.InfoProvider;

public abstract class BaseRegistrationInfoProvider implements InfoProvider {

    @Override
    public InfoCategory getCategory() {
        return InfoCategory.REGISTRATION;
    }
}
