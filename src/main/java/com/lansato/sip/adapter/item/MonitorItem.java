package com.lansato.sip.adapter.item;

/**
 * A device group of MonitorListAdapter. isHost picks the actions shown under it: 1 lift, call,
 * unlock and share; 2 and 4 the same without lift; 3 call only; any other value unlock only.
 */
public class MonitorItem {
    private String name;
    private String deviceCode;
    private int isHost;
    private int childPosition;

    public MonitorItem(String name, String deviceCode, int isHost) {
        this.name = name;
        this.deviceCode = deviceCode;
        this.isHost = isHost;
    }

    public String getName() {
        return name;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public int getIsHost() {
        return isHost;
    }

    public void setChildPosition(int childPosition) {
        this.childPosition = childPosition;
    }
}
