/*
 * Plain holder for one recentCall row, with a getter and setter per field and no logic.
 */
package com.lansato.sip.sql;

/**
 * One row of recentCall. type: 1 answered incoming, 2 outgoing, 3 missed.
 */
public class CallLog {
    private int auto_id;
    private String username;
    private String number;
    private String date;
    /**
     * Nothing here checks the value against the three types listed above; any int is kept.
     */
    private int type;
    private String displayName;
    private String nickName;

    public int getAuto_id() {
        return auto_id;
    }

    public void setAuto_id(int auto_id) {
        this.auto_id = auto_id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    /** Epoch milliseconds as text. */
    public String getDate() {
        return date;
    }

    /**
     * Kept as a String, so comparing two dates as text orders them correctly only while both have
     * the same number of digits.
     */
    public void setDate(String date) {
        this.date = date;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
