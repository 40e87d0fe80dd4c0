package com.alvador.ninjump;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.alvador.ninjump";
  public static final String BUILD_TYPE = "classicRelease";
  public static final String FLAVOR = "googleClassic";
  public static final int VERSION_CODE = 7030;
  public static final String VERSION_NAME = "2.2.1";
  // Fields from product flavor: googleClassic
  public static final String FLAVOR_base = "classic";
  public static final String FLAVOR_storefront = "google";
}
