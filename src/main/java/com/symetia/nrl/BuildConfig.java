package com.symetia.nrl;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.league.club";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "clubState";
  public static final int VERSION_CODE = 2022272322;
  public static final String VERSION_NAME = "4.1.0";
}
