package com.prirolia.waochienglishschool;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.prirolia.waochienglishschool";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 195;
  public static final String VERSION_NAME = "3.118";
}
