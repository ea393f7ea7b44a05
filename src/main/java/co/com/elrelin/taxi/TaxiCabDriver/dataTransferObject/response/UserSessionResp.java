/*
 * Holds a login reply as a bean filled through its setters, of which only sessionId, userId and
 * code have getters. ValeActivity reads sessionId through Session.getCurrentUserData as the sid of
 * each voucher request, and the chat test sets userId to decide which messages show as the
 * driver's own.
 */
package co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.response;

/**
 * Reply to a login: code 0 means the user is in, and sessionId is then the sid of every later
 * request.
 */
public class UserSessionResp
{
    private int msgVer;

    private String clientPlatform;

    private long mobileContactNumber;

    private String sessionId;

    private String userEmail;

    private long userId;

    private String userName;

    private String userNickName;

    private String userPicture;

    private int code;

    public void setMsgVer(int msgVer)
    {
        this.msgVer = msgVer;
    }

    public void setClientPlatform(String clientPlatform)
    {
        this.clientPlatform = clientPlatform;
    }

    public void setMobileContactNumber(long mobileContactNumber)
    {
        this.mobileContactNumber = mobileContactNumber;
    }

    /**
     * ValeActivity sends this as the sid of its voucher request, so a login must have set it
     * first.
     */
    public String getSessionId()
    {
        return sessionId;
    }

    public void setSessionId(String sessionId)
    {
        this.sessionId = sessionId;
    }

    public void setUserEmail(String userEmail)
    {
        this.userEmail = userEmail;
    }

    /**
     * The chat adapter compares sender ids with this; with 101 set, sender 101 is labelled Yo.
     */
    public long getUserId()
    {
        return userId;
    }

    public void setUserId(long userId)
    {
        this.userId = userId;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public void setUserNickName(String userNickName)
    {
        this.userNickName = userNickName;
    }

    public void setUserPicture(String userPicture)
    {
        this.userPicture = userPicture;
    }

    public int getCode()
    {
        return code;
    }

    public void setCode(int code)
    {
        this.code = code;
    }
}
