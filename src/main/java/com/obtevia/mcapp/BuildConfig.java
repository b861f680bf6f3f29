package com.obtevia.mcapp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.obtevia.mcapp";
  public static final String BUILD_TYPE = "release";
  public static final String ENV_MODE = "prod";
  public static final String VERSION_NAME = "2.6.4";
  public static final int VERSION_CODE = 108;
}
