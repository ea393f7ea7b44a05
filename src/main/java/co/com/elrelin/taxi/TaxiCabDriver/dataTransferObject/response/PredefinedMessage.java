package co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.response;

import java.util.HashMap;
import java.util.Map;

/**
 * A predefined chat message, its text kept per language code ("es", "en").
 */
public class PredefinedMessage
{
    /**
     * -1 until set, the value Chat treats as "no id".
     */
    private long id = -1;

    private boolean active;

    private String type;

    /**
     * Keyed by language code; get returns null for a language with no text.
     */
    private Map<String, String> bodyMap;

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public void setActive(boolean active)
    {
        this.active = active;
    }

    /**
     * Who the message is for: a SenderType name ("DRIVER", "CLIENT").
     */
    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public Map<String, String> getBodyMap()
    {
        return bodyMap;
    }

    /**
     * Takes a HashMap but keeps it as a Map; the map is stored as given, not copied.
     */
    public void setBodyMap(HashMap<String, String> bodyMap)
    {
        this.bodyMap = bodyMap;
    }

    /**
     * Who sends a message; the ordinal is the senderType code (0 central, 1 client, 2 driver).
     */
    public enum SenderType
    {
        /**
         * Order is the code: reordering these constants changes every senderType value.
         */
        CENTRAL,
        CLIENT,
        DRIVER
    }
}
