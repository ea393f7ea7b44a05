package co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.response;

/**
 * Reply to a password change; changed tells whether the new password was set.
 */
public class UserResetPasswordResp
{
    /**
     * Defaults to false, so a reply that never sets it reads as not changed.
     */
    private boolean changed;

    private String nickName;

    public void setChanged(boolean changed)
    {
        this.changed = changed;
    }

    public void setNickName(String nickName)
    {
        this.nickName = nickName;
    }
}
