/*
 * A plain bean for one alarm record: an id, a numeric type, a URI, a start time as text and a read
 * flag. It has one getter and setter per field and no logic.
 */
package com.lansato.sip.adapter.item;

import java.io.Serializable;

/**
 * One stored alarm (AlarmHelper). Serializable only: it travels as the "msg2" extra of the
 * alarm.receive broadcast.
 */
public class AlarmLog implements Serializable {
    private int id;
    private int alarmtype;
    private String alarmuri;
    private String starttime;
    /**
     * Starts false, so a newly built alarm counts as unread until setRead(true).
     */
    private boolean read;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAlarmtype() {
        return alarmtype;
    }

    public void setAlarmtype(int alarmtype) {
        this.alarmtype = alarmtype;
    }

    public String getAlarmuri() {
        return alarmuri;
    }

    public void setAlarmuri(String alarmuri) {
        this.alarmuri = alarmuri;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
