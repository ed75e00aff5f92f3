package de.velrera.meinesi;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "de.exampleinsurer.portalapp";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 4140100;
  public static final String VERSION_NAME = "4.14.1";
}
