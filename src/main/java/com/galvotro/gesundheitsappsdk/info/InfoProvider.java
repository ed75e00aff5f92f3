package com.galvotro.gesundheitsappsdk.info;

/**
 * An info provider can be used to get a particular information as a String.
 */
public interface InfoProvider {

    InfoCategory getCategory();

    String getKey();

    String provideInformation();
}
