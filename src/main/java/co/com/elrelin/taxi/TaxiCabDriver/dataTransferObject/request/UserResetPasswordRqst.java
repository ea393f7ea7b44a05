/*
 * Request to change a user's password, carrying a nickname, an email, a reset token and the new
 * password as plain strings. It only stores these values and performs no validation of them or of
 * how they relate to each other.
 */
package co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.request;

/**
 * Request solicitando cambiar la contraseña de un usuario
 */
public class UserResetPasswordRqst extends AbstractSessionRqst {
    /**
     * Nickname and email are separate fields, and each stays null until it is set.
     */
    private String nickName;
    private String passwordResetToken;
    private String newUserPassword;
    private String email;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPasswordResetToken() {
        return passwordResetToken;
    }

    public void setPasswordResetToken(String passwordResetToken) {
        this.passwordResetToken = passwordResetToken;
    }

    public String getNewUserPassword() {
        return newUserPassword;
    }

    public void setNewUserPassword(String newUserPassword) {
        this.newUserPassword = newUserPassword;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
