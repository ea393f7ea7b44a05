package co.com.elrelin.taxi.TaxiCabDriver;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "co.com.elrelin.taxi.TaxiCabDriver";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Production";
  public static final int VERSION_CODE = 2000031;
  public static final String VERSION_NAME = "2.3.1";
  // Fields from product flavor: Production
  public static final String WSOCKET_PATH = "203.0.113.10";
  public static final String WSOCKET_PORT = "7070";
  public static final boolean WSOCKET_USE_SSL_TSL = true;
  public static final String WSOCKET_SERVER = "203.0.113.10";
  public static final String OSM_CONSUMER_KEY = "dummy";
  public static final String OSM_CONSUMER_SECRET = "dummy";
}
