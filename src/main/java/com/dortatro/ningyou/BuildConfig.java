package com.dortatro.ningyou;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "com.dortatro.ningyou";
  public static final String BUILD_TYPE = "debug";
  public static final String BUILD_VERSION_NAME = "0.0.5";
  public static final String BUILD_SDK_TIME = "1752132313484";
}
