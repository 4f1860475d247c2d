package com.belsato.hapseemate;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  /** Whether the build type is debuggable */
  public static final boolean DEBUG = false;

  // Fields from build type: release
  /** The build type from which this build is sourced */
  public static final String BUILD_TYPE = "release";

  // Fields from default config: cn
  public static final String ACCESS_ROOT = "https://wechat.camapp.example";

  public static final String FLAVOR = "cn";

  public static final String PRIVACY_POLICY = "https://privacy-policy.vendor.example";

  public static final String PUSH_MOB_ROOT = "https://apppush-camapp.vendor.example";

  public static final String SUPPORT = "https://support.camapp.example";

  public static final String USER_DO_ROOT = "https://public.vendor.example";

  public static final String USER_ROOT = "https://user.camapp.example";

  public static final String FORCE = USER_DO_ROOT+ "/public/checkVer";

  /** The application id of the build product. */
  public static final String APPLICATION_ID = "com.belsato.hapseemate";

  /** The version code of the build product. */
  public static final int VERSION_CODE = 244;

  /** The version name of the build product. */
  public static final String VERSION_NAME = "2.6.6";
}
