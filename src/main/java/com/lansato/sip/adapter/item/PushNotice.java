/*
 * A mutable bean for one push notice with getters and setters only. markRead records whether it
 * was read, and checkFlag whether it is selected.
 */
package com.lansato.sip.adapter.item;

import java.util.ArrayList;
import java.util.List;

/**
 * A stored push notice (PushNoticesHelper): when it came, its texts and whether it was read.
 */
public class PushNotice {
    private int id;
    private long time;
    /**
     * Starts as an empty list, so getTextContents is non-null unless setTextContents is given
     * null. The setter stores the list it is passed, and the getter returns that same list.
     */
    private List<String> textContents = new ArrayList<String>();
    private boolean markRead;
    private boolean checkFlag;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /** Epoch milliseconds. */
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public List<String> getTextContents() {
        return textContents;
    }

    public void setTextContents(List<String> textContents) {
        this.textContents = textContents;
    }

    public boolean isMarkRead() {
        return markRead;
    }

    public void setMarkRead(boolean markRead) {
        this.markRead = markRead;
    }

    public boolean isCheckFlag() {
        return checkFlag;
    }

    public void setCheckFlag(boolean checkFlag) {
        this.checkFlag = checkFlag;
    }
}
