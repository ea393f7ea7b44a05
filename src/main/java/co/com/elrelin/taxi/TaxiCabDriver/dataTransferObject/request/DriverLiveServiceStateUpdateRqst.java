package co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.request;

/**
 * Request solicitando cambiar el estado del servicio del conductor
 */
public class DriverLiveServiceStateUpdateRqst extends AbstractSessionRqst {
    /**
     * "AVAILABLE" or "BUSY".
     */
    private String state;

    /**
     * Same values as Service.state.
     */
    public void setState(String state) {
        this.state = state;
    }
}
