package com.dorbeza;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.cyvarix.next.ct";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ct";
  public static final int VERSION_CODE = 363;
  public static final String VERSION_NAME = "10.0.44";
  public static final boolean JG_ENABLED = false;
}
