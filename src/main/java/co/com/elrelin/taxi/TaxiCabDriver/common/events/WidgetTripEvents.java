/*
 * Widget message types: StartStopService carries a boolean, ReceiveOffertTrip a ServiceTrip, and
 * RequestStartTrip a String. Each value is stored once in a final field.
 */
package co.com.elrelin.taxi.TaxiCabDriver.common.events;

import co.com.elrelin.taxi.TaxiCabDriver.common.widget.ServiceTrip;

/**
 * To handle messages regarding the widget (like start or stop)
 */

public class WidgetTripEvents {


    public static class StartStopService {
        public final boolean status;

        /**
         * The parameter is named _status, so the field can be assigned without the this prefix.
         */
        public StartStopService(boolean _status) {
            status = _status;
        }
    }


    public static class ReceiveOffertTrip {

        public final  ServiceTrip resp;

        public ReceiveOffertTrip(ServiceTrip resp) {
            this.resp = resp;
        }
    }

    public static class RequestStartTrip {
        public final String rqst;

        public RequestStartTrip(final String rqst) {
            this.rqst = rqst;
        }
    }

}
