/*
 * Defines one message type, ChangStateService, which holds the DriverState passed to its
 * constructor in a final field.
 */
package co.com.elrelin.taxi.TaxiCabDriver.common.events;

import co.com.elrelin.taxi.TaxiCabDriver.common.DriverState;

/**
 *  To listen to driver events
 *
 */

public class DriverEvents  {

    public static class ChangStateService {

        public final DriverState state;

        public ChangStateService(DriverState state) {
            this.state = state;
        }

    }

}
