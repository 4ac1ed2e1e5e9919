package com.bridera.laundry;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.bcclogin.savemore";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "saveMore";
  public static final int VERSION_CODE = 14;
  public static final String VERSION_NAME = "1.9";
}
