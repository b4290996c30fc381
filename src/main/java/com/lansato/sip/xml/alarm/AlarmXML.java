package com.lansato.sip.xml.alarm;

/**
 * An alarm as the engine reports it: its type (0 = none), source uri and start time.
 */
public class AlarmXML {
    private final int alarmtype;
    private final String alarmuri;
    private final String starttime;

    public AlarmXML(int alarmtype, String alarmuri, String starttime) {
        this.alarmtype = alarmtype;
        this.alarmuri = alarmuri;
        this.starttime = starttime;
    }

    public int getAlarmtype() {
        return alarmtype;
    }

    public String getAlarmuri() {
        return alarmuri;
    }

    public String getStarttime() {
        return starttime;
    }
}
