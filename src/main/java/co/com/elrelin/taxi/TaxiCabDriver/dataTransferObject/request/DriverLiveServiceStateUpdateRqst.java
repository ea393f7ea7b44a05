package co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.request;

/**
 * Request solicitando cambiar el estado del servicio del conductor
 */
public class DriverLiveServiceStateUpdateRqst extends AbstractSessionRqst {
    /**
     * "AVAILABLE" or "BUSY".
     */
    private String state;

    public DriverLiveServiceStateUpdateRqst() {
        setClassName("co.com.elrelin.taxi.dto.tracking.DriverLiveServiceStateUpdateRqst");
    }

    public void setState(String state) {
        this.state = state;
    }
}
