package com.dalraria;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.optwan";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "sitaNormal";
  public static final int VERSION_CODE = 325;
  public static final String VERSION_NAME = "5.3.44";
  public static final String ASSIGN_AUTH_ORCH_URL = "auth.vendor.example";
  public static final String BACKUP_ASSIGN_AUTH_ORCH_URL = "authbak.vendor.example";
  public static final String CHANNEL = "Custom";
  public static final String FLAVOR_brand = "sita";
  public static final String FLAVOR_market = "normal";
  public static final String MARKET = "NORMAL";
}
