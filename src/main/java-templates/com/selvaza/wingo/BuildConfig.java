package com.selvaza.wingo;

/**
 * Automatic or generated build config.
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String API_BASE_URL = "${api.base.url}";
  public static final String APPLICATION_ID = "com.selvaza.wingo";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "1.1";
}
