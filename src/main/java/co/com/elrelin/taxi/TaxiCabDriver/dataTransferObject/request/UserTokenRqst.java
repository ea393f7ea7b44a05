package co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.request;

/**
 * Request solicitando enviar a un usuario el código para cambiar su contraseña
 */
public class UserTokenRqst extends AbstractSessionRqst {
    /**
     * True sends the code by e-mail, false by SMS.
     */
    private boolean sendEmail;
    /**
     * One of the two identifies the user; the other stays null.
     */
    private String email;
    /**
     * Used when email is left null.
     */
    private String nickName;

    /**
     * Defaults to false, so a request that never calls this asks for SMS.
     */
    public void setSendEmail(boolean sendEmail) {
        this.sendEmail = sendEmail;
    }

    /**
     * Nothing here stops both being set; callers keep one of them null.
     */
    public void setEmail(String email) {
        this.email = email;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
