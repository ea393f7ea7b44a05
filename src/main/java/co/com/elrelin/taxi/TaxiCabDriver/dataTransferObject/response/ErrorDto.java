/*
 * Mutable bean describing a failure reply, with exception type and message, an int code, a message
 * version, extra info, a class name and the original request as a JSON string, each behind a plain
 * getter and setter.
 */
package co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.response;

public class ErrorDto
{
    /**
     * Only the first letter of the name is lower case, so the accessors are getExceptiontype and
     * setExceptiontype, and name-based mapping uses this exact spelling.
     */
    private String exceptiontype;

    private int code;

    private int msgVer;

    private String additionalInfo;

    private String className;

    /**
     * Holds the request as raw JSON text, not as a parsed object.
     */
    private String originalRequestJsonDto;

    private String exceptionMessage;

    public String getExceptiontype()
    {
        return exceptiontype;
    }

    public void setExceptiontype(String exceptiontype)
    {
        this.exceptiontype = exceptiontype;
    }

    public int getCode()
    {
        return code;
    }

    public void setCode(int code)
    {
        this.code = code;
    }

    public int getMsgVer()
    {
        return msgVer;
    }

    public void setMsgVer(int msgVer)
    {
        this.msgVer = msgVer;
    }

    public String getAdditionalInfo()
    {
        return additionalInfo;
    }

    public void setAdditionalInfo(String additionalInfo)
    {
        this.additionalInfo = additionalInfo;
    }

    public String getClassName()
    {
        return className;
    }

    public void setClassName(String className)
    {
        this.className = className;
    }

    public String getOriginalRequestJsonDto()
    {
        return originalRequestJsonDto;
    }

    public void setOriginalRequestJsonDto(String originalRequestJsonDto)
    {
        this.originalRequestJsonDto = originalRequestJsonDto;
    }

    public String getExceptionMessage()
    {
        return exceptionMessage;
    }

    public void setExceptionMessage(String exceptionMessage)
    {
        this.exceptionMessage = exceptionMessage;
    }
}
