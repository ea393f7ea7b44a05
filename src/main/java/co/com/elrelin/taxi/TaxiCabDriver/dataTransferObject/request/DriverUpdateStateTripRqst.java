package co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.request;

import java.util.ArrayList;
import java.util.List;

/**
 * Request solicitando cambiar el estado de una carrera
 */
public class DriverUpdateStateTripRqst extends AbstractSessionRqst {
    private int tripId;
    /**
     * A TripState name: ARRIVED, ON_BOARD or DONE.
     */
    private String state;
    /**
     * Starts empty; a voucher trip finished with fees adds them.
     */
    private List<Fee> fees = new ArrayList<>();
    private String voucherObservations;
    /**
     * Passenger data, given for an anonymous trip.
     */
    private String passengerContactNumber;
    private String passengerName;

    public void setTripId(int tripId) {
        this.tripId = tripId;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * Returns the live list; there is no setter, so fees are added to it directly.
     */
    public List<Fee> getFees() {
        return fees;
    }

    public void setVoucherObservations(String voucherObservations) {
        this.voucherObservations = voucherObservations;
    }

    public void setPassengerContactNumber(String passengerContactNumber) {
        this.passengerContactNumber = passengerContactNumber;
    }

    public void setPassengerName(String passengerName) {
        this.passengerName = passengerName;
    }

    /**
     * Un cobro de una carrera con vale
     */
    public static class Fee {
        /**
         * A Type name.
         */
        private String type;
        /**
         * No price field: only type, points and minutes are sent for each fee.
         */
        private int points;
        /**
         * Minutes.
         */
        private int time;

        /**
         * Pass a Type name, e.g. Type.STANDBY_TIME.name() gives "STANDBY_TIME".
         */
        public void setType(String type) {
            this.type = type;
        }

        public void setPoints(int points) {
            this.points = points;
        }

        public void setTime(int time) {
            this.time = time;
        }

        /**
         * Tipos de cobro
         */
        public enum Type {
            TAXIMETER,
            STANDBY_TIME
        }
    }
}
