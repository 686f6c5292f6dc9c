package com.albevia.budiubutton;

public final class BuildConfig {
  public static final String APPLICATION_ID = "com.albevia.budiubutton";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
  public static final String FLAVOR = "_tencent";
  public static final String APP_VERSION = "1.1.1";
  public static final int VERSION_CODE = 111;
  public static final String VERSION_NAME = "1.1.1";
  public static final boolean LOG_DEBUG = false;
}
