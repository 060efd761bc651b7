package com.drabevia.android.sedanmagicpresto;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.drabevia.android.sedanmagicpresto";
    public static final String BUILD_TYPE = "releaseNoProguard";
    public static final String FLAVOR = "production";
    public static final int VERSION_CODE = 8;
    public static final String VERSION_NAME = "1.1";
    public static final String LOCAL_HOST = "0.0.0.0";
    public static final SedanMagicPrestoApplication.DistributionType DISTRIBUTION_TYPE = SedanMagicPrestoApplication.DistributionType.PRODUCTION;
}
