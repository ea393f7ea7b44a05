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
  public static final String WSOCKET_PATH = "${wsocket.server}";
  public static final String WSOCKET_PORT = "${wsocket.port}";
  public static final boolean WSOCKET_USE_SSL_TSL = ${wsocket.ssl};
  public static final String WSOCKET_SERVER = "${wsocket.server}";
  public static final String OSM_CONSUMER_KEY = "dummy";
  public static final String OSM_CONSUMER_SECRET = "dummy";
}
