package de.teltanix.projects.customer.insiders.smartcapture.sdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  @Deprecated
  public static final String APPLICATION_ID = "de.devstudio.projects.customer.capturevendor.smartcapture.sdk";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
  public static final String FLAVOR = "capturevendor";
  public static final String LIBRARY_PACKAGE_NAME = "de.devstudio.projects.customer.capturevendor.smartcapture.sdk";
  public static final int VERSION_CODE = 283;
  public static final String VERSION_NAME = "8.2.11-release3.3+7";
}
