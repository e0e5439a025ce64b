package com.cyvotix.fsgame;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.cyvotix.fsgame";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "442";
  public static final int VERSION_CODE = 442;
}
