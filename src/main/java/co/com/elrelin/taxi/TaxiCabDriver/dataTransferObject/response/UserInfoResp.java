package co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.response;

/**
 * Where a user can receive the password reset code: e-mail and phone number.
 */
public class UserInfoResp
{
    private String email;

    /**
     * Kept as a String, so leading zeros or a plus sign survive.
     */
    private String phoneNumber;

    public String getEmail()
    {
        return email;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    public String getPhoneNumber()
    {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber)
    {
        this.phoneNumber = phoneNumber;
    }
}
