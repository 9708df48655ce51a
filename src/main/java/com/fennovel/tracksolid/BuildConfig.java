package com.fennovel.tracksolid;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.fennovel.tracksolid";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "tracksolid";
  public static final int VERSION_CODE = 134;
  public static final String VERSION_NAME = "1.3.4";
}
