/*
 * A mutable bean for one conversation row. Besides the fields the class comment names, it carries
 * checkFlag, which IMContactAdapter.selectAll writes and getView reads for the edit-mode box.
 */
package com.lansato.sip.adapter.item;

/**
 * One IM conversation: the peer's user and domain, the name shown for it, and its unread count.
 */
public class IM_Contacts {
    private String displayName;
    private String username;
    private String domain;
    private int unread;
    /**
     * Starts false, so a new conversation is unselected.
     */
    private boolean checkFlag;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public boolean isCheckFlag() {
        return checkFlag;
    }

    public void setCheckFlag(boolean checkFlag) {
        this.checkFlag = checkFlag;
    }
}
