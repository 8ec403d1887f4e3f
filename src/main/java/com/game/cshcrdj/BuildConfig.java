package com.game.cshcrdj;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.game.hcrwzgd.vivo";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "vivo";
  public static final int VERSION_CODE = 4009;
  public static final String VERSION_NAME = "4.0.0.9";
  public static final String PERSISTENCE_NAME = "hcrkdyx";
}
