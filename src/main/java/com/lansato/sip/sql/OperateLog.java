/*
 * Holds one recentOperate row and carries it across a Parcel. writeToParcel writes the six fields
 * in a fixed order, and the private Parcel constructor, reached through CREATOR, reads them back
 * in that same order.
 */
package com.lansato.sip.sql;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of recentOperate, a recently used door device; type is its machine type. Parcelable,
 * as UnlockFragment hands lists of them through a Bundle.
 */
public class OperateLog implements Parcelable {
    private int auto_id;
    private String username;
    private String number;
    private String date;
    private int type;
    private String displayName;

    public OperateLog() {
    }

    /**
     * Each read must mirror writeToParcel field for field and type for type. A field added or
     * swapped on one side only shifts every later read.
     */
    private OperateLog(Parcel in) {
        auto_id = in.readInt();
        username = in.readString();
        number = in.readString();
        date = in.readString();
        type = in.readInt();
        displayName = in.readString();
    }

    /**
     * Parcel looks this field up by its exact name, CREATOR, when it rebuilds objects of this
     * class, so it must stay public and static.
     */
    public static final Creator<OperateLog> CREATOR = new Creator<OperateLog>() {
        @Override
        public OperateLog createFromParcel(Parcel in) {
            return new OperateLog(in);
        }

        @Override
        public OperateLog[] newArray(int size) {
            return new OperateLog[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Wire order: int, three strings, int, string. The Parcel constructor reads in this order.
        dest.writeInt(auto_id);
        dest.writeString(username);
        dest.writeString(number);
        dest.writeString(date);
        dest.writeInt(type);
        dest.writeString(displayName);
    }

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

    public String getDate() {
        return date;
    }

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
}
