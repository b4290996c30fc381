/*
 * Plain data holder pairing a device code and name with an integer type; values go in through the
 * setters and come back unchanged, starting as null or 0.
 */
package com.lansato.sip.bean;

public class TypeSelect {

    private String deviceCode;
    private String deviceName;
    private int type;


    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
