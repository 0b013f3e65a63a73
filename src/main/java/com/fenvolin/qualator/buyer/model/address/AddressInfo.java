package com.fenvolin.qualator.buyer.model.address;

import java.io.Serializable;

/**
 * A service address of the buyer: the place picked on the map (name, street address, coordinates) and
 * the house number typed in (detail).
 */
public class AddressInfo implements Serializable {

    private int id;
    private String name;
    private String address;
    private String detail;
    private float latitude;
    private float longitude;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    /** The heading of the address in the address list: the place and the house number. */
    public String getAddressName() {
        return getShortAddress();
    }

    /** The place and the house number, as an order shows it: "阳光小区 3-201". */
    public String getShortAddress() {
        return join(name, detail);
    }

    /** The street address and the house number, for the worker who comes. */
    public String getDetailAddress() {
        return join(address, detail);
    }

    private static String join(String first, String second) {
        StringBuilder text = new StringBuilder();
        if (first != null && !first.isEmpty()) {
            text.append(first);
        }
        if (second != null && !second.isEmpty()) {
            if (text.length() > 0) {
                text.append(' ');
            }
            text.append(second);
        }
        return text.toString();
    }
}
