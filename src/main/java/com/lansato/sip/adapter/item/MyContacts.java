/*
 * A plain Serializable bean with one getter and setter per field. ContactAdapter reads getName for
 * the row title and the letter index, and getDisplayname for the number line. The firend flag and
 * the remark text carry no logic here.
 */
package com.lansato.sip.adapter.item;

import java.io.Serializable;

/**
 * A stored contact (ContactsHelper). displayname holds the device number; auto_id is the row id
 * as text. Serializable only, as it travels in intent extras.
 */
public class MyContacts implements Serializable {
    private String auto_id;
    private String name;
    private String username;
    private String displayname;
    /**
     * Defaults to false until setFirend is called.
     */
    private boolean firend;
    private String remark;

    public String getAuto_id() {
        return auto_id;
    }

    public void setAuto_id(String auto_id) {
        this.auto_id = auto_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getDisplayname() {
        return displayname;
    }

    public void setDisplayname(String displayname) {
        this.displayname = displayname;
    }

    public boolean isFirend() {
        return firend;
    }

    public void setFirend(boolean firend) {
        this.firend = firend;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
