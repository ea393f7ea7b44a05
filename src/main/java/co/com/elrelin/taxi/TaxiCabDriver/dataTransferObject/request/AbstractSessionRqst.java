/*
 * Base for session-bound requests and events, holding a class name, a message version and a
 * session id; it implements Serializable, so subclasses can be serialized.
 */
package co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.request;

import java.io.Serializable;

/**
 * Contiene la información básica de las peticiones
 */
public class AbstractSessionRqst implements Serializable {
    private String className;
    private int msgVer;
    private String sid;

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public int getMsgVer() {
        return msgVer;
    }

    public void setMsgVer(int msgVer) {
        this.msgVer = msgVer;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    /**
     * @return Tiempo de creación de la petición
     */
    public long getCreationTime(){
        // Reads the clock on every call instead of storing a value, so two calls on the same
        // object can return different times.
        return System.currentTimeMillis();
    }
}
