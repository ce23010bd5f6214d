package shoppinglist.com.einkaufsliste;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "shoppinglist.com.einkaufsliste";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 90009;
  public static final String VERSION_NAME = "3.0";
}
