package com.galvotro.gesundheitsappsdk.info.registration;

import ish.de.ibm.com.bluepostboxsdk.utils.DeviceUtils;

/**
 * Provides the device type as determined by BluePostBox.
 */
public class DeviceType extends BaseRegistrationInfoProvider {

    @Override
    public String provideInformation() {
        return DeviceUtils.getDeviceType();
    }

    @Override
    public String getKey() {
        return "deviceType";
    }
}
