package com.example.shomvob_v3;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.shomvob.app";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 161;
  public static final String VERSION_NAME = "0.0.61";
  public static final String SERVER_URL = "http://localhost:54321/";
}
