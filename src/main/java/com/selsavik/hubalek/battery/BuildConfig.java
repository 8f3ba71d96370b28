package com.selsavik.hubalek.battery;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.selsavik.hubalek.battery";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "flavorProductionMode";
  public static final int VERSION_CODE = 48;
  public static final String VERSION_NAME = "1.4.2";
  public static final String HOST = "http://api-server.example/api/";
}
