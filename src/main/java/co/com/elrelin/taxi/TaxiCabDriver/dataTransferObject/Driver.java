/*
 * Holds a driver's profile: contact, names, picture, rating, languages and ids. Every field has a
 * setter and none has a getter, so the shown code only writes into it.
 */
package co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject;

import java.util.List;

/**
 * Contiene la información de un conductor
 */
public class Driver {
    private String contactNumber;
    private String fullName;
    private long id;
    private String nickName;
    private String picture;
    /**
     * A plain int; the class keeps no bounds on it.
     */
    private int rating;
    private String sid;
    /**
     * The languages the driver speaks (the server's "languages").
     */
    private List<String> laguageList;

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show up here.
     */
    public void setLaguageList(List<String> laguageList) {
        this.laguageList = laguageList;
    }
}
