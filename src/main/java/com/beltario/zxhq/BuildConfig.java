package com.beltario.zxhq;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.beltario.zxhq";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.1";
  public static final String BASE_URL = "http://api.mall.example/";
  public static final String HELP_URL = "http://api.mall.example/helpCenter/index.html";
}
