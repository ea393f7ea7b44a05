/*
 * Lists the states a trip can be in, including three cancellation states.
 */
package co.com.elrelin.taxi.TaxiCabDriver.common;

public enum TripState {
    REQUEST, ASSIGNED, ARRIVED, ON_BOARD, DONE, CANCELLED_CLIENT, CANCELLED_DRIVER, CANCELLED
}
