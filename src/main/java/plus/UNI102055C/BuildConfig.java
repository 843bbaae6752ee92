package plus.UNI102055C;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "plus.UNI102055C";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 112;
  public static final String VERSION_NAME = "1.0.16";
  public static final String OAK = "YOUR_OAK_PLACEHOLDER";
}
