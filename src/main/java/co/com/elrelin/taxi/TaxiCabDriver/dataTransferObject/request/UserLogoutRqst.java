package co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.request;

/**
 * Request solicitando cerrar sesión de un usuario
 */
public class UserLogoutRqst extends AbstractSessionRqst {
}
