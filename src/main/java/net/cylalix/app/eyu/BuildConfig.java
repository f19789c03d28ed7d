package net.cylalix.app.eyu;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "net.cylalix.app.eyu.yxj";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "rline";
  public static final int VERSION_CODE = 431;
  public static final String VERSION_NAME = "4.3.1";
  public static final int ENVIRONMENT = 1;
  public static final String GETUI_PUSH_APPID = "YOUR_GETUI_PUSH_APPID";
}
