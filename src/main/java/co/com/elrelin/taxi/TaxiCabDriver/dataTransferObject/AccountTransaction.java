/*
 * Holds one movement of a driver account; balance, state, timeStamp and type have getters and
 * setters, while points and id can only be set.
 */
package co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject;

/**
 * Contiene la información de un movimiento de la cuenta de un conductor
 */
public class AccountTransaction {
    private long points;
    private long id;
    private double balance;
    /**
     * "PENDING" or "CLEARED".
     */
    private String state;
    /**
     * Epoch milliseconds.
     */
    private long timeStamp;
    /**
     * "WITHDRAW" or "VOUCHER_PAYMENT".
     */
    private String type;

    public void setPoints(long points) {
        this.points = points;
    }

    public void setId(long id) {
        this.id = id;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    /**
     * Returns null until setState is called.
     */
    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * Epoch milliseconds, so new Date(getTimeStamp()) gives the moment of the movement, and
     * Utilities.GetCurrentUTCTime(getTimeStamp()) gives its UTC time as HH:mm.
     */
    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
