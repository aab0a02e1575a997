package com.velnoto.company;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.velnoto.company";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 3701;
  public static final String VERSION_NAME = "2.7.5.1";
}
