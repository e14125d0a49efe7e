package cz.brivanex.sal;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cz.brivanex.sal";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 30;
  public static final String VERSION_NAME = "1.0.30";
  public static final String UPDATE_URL = System.getProperty("sal.updateUrl", "https://updates.example/releases/android-latest/version.json");
  public static final String WEB_HOST = "web.example";
}
