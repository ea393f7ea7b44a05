package co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.request;

/**
 * Request solicitando el correo y el teléfono de un usuario
 */
public class UserInfoRqst extends AbstractSessionRqst {
    /**
     * One of the two identifies the user; the other stays null.
     */
    private String email;
    private String nickName;

    /**
     * Nothing here checks that only one of e-mail and nick name is set.
     */
    public void setEmail(String email) {
        this.email = email;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
