package com.calralin.christiandating;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.calralin.christiandating";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "3.0.0";
  public static final int VERSION_CODE = 52;
  public static final String PAY_SKU_1_M = "sub_1_m";
  public static final String PAY_SKU_6_M = "sub_6_m";
  public static final String PAY_SKU_12_M = "sub_1_y";
}
