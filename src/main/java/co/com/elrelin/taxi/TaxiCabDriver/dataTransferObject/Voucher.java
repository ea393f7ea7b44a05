/*
 * Holds a voucher for one trip and its charges: whether the client accepted it, whether it was
 * paid to the driver, its state, total points and price, and a list of Fee charges. Each Fee is a
 * taximeter or standby-time charge with its own points, price and minutes. tripId can only be set;
 * every other field has a getter.
 */
package co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject;

import java.util.List;

/**
 * Contiene la información de un vale y sus cobros
 */
public class Voucher {
    private long tripId;
    private boolean acceptedByClient;
    private boolean payedToDriver;
    private String state;
    /**
     * Stored as set; the class does not compute these totals from the fees.
     */
    private int totalPoints;
    private double totalPrice;
    private List<Fee> fees;

    public void setTripId(long tripId) {
        this.tripId = tripId;
    }

    public boolean isAcceptedByClient() {
        return acceptedByClient;
    }

    public void setAcceptedByClient(boolean acceptedByClient) {
        this.acceptedByClient = acceptedByClient;
    }

    public boolean isPayedToDriver() {
        return payedToDriver;
    }

    public void setPayedToDriver(boolean payedToDriver) {
        this.payedToDriver = payedToDriver;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public int getTotalPoints() {
        return totalPoints;
    }

    public void setTotalPoints(int totalPoints) {
        this.totalPoints = totalPoints;
    }

    public double getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(double totalPrice) {
        this.totalPrice = totalPrice;
    }

    /**
     * Returns the stored list itself, or null when none was set; an empty list means no charges.
     */
    public List<Fee> getFees() {
        return fees;
    }

    public void setFees(List<Fee> fees) {
        this.fees = fees;
    }

    /**
     * Un cobro del vale: taxímetro o tiempo de espera
     */
    public static class Fee {
        private int points;
        private double price;
        /**
         * Minutes (standby time).
         */
        private int time;
        /**
         * "TAXIMETER" or "STANDBY_TIME".
         */
        private String type;

        public int getPoints() {
            return points;
        }

        public void setPoints(int points) {
            this.points = points;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        /**
         * Minutes as an int, e.g. 5 for five minutes of standby; it reads as 0 until setTime is
         * called.
         */
        public int getTime() {
            return time;
        }

        public void setTime(int time) {
            this.time = time;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
