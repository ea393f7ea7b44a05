package co.com.elrelin.taxi.TaxiCabDriver.common;

/**
 * State of the driver's live service; the names are the server's state texts.
 */
public enum DriverState {
    /**
     * The names are sent and compared as text, so renaming a constant changes the value the server
     * sees.
     */
    AVAILABLE,
    BUSY
}
