package co.com.elrelin.taxi.TaxiCabDriver.common;

/**
 * Cancel causes the app sends by name in DriverCancelTripRqst.cause.
 */
public enum CancelationCause {
    /**
     * The open trip belongs to another live service of the driver.
     */
    DIFFERENT_TRIP_SERVICE
}
