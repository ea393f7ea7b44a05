package co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.request;

/**
 * Request solicitando cargar información de la sesión de un usuario
 */
public class UserSessionRqst extends AbstractSessionRqst {
}
