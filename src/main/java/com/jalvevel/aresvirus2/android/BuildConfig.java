package com.jalvevel.aresvirus2.android;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.jalvevel.aresvirus2.android";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "development_qc_guanfang";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0.0";
}
