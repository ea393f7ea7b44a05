/*
 * Holds a driver account; only balance can be read back, while active, cardHolder, id and points
 * are set with no getter.
 */
package co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject;

/**
 * Contiene la información de la cuenta de un conductor
 */
public class Account {
    private boolean active;
    /**
     * Utilities.getFormart() prints such a value with no decimals, e.g. 12000.0 as $12,000.
     */
    private double balance;
    private String cardHolder;
    private long id;
    private long points;

    public void setActive(boolean active) {
        this.active = active;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public void setCardHolder(String cardHolder) {
        this.cardHolder = cardHolder;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPoints(long points) {
        this.points = points;
    }
}
