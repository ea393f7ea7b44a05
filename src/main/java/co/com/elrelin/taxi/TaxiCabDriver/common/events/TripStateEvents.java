/*
 * Trip message types: ChangStateTrip carries a TripState, showCollapseTrip carries a Boolean, and
 * ChangeWidgetColor and AcceptTrip carry nothing.
 */
package co.com.elrelin.taxi.TaxiCabDriver.common.events;

import co.com.elrelin.taxi.TaxiCabDriver.common.TripState;

/**
 *  To listen to the state of the trip
 *
 */

public class TripStateEvents {

    public static class ChangStateTrip {
        public final TripState state;

        public ChangStateTrip(TripState state) {
            this.state = state;
        }


    }

    public static class ChangeWidgetColor {

        public ChangeWidgetColor() {
        }
    }

    public static class AcceptTrip {
    }

    public static class showCollapseTrip {
        /**
         * A boxed Boolean, so it can be null as well as true or false; unboxing a null value
         * throws NullPointerException.
         */
        public final Boolean state;

        public showCollapseTrip(Boolean state) {
            this.state = state;
        }


    }

}
