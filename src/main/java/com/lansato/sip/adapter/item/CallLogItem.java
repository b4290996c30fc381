package com.lansato.sip.adapter.item;

import com.lansato.sip.sql.CallLog;

/**
 * A call-log row as the call-log lists show it: a sql.CallLog with the name and text shown, and
 * whether it is selected.
 */
public class CallLogItem extends CallLog {
    private String name;
    private String content;
    private boolean checkFlag;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isCheckFlag() {
        return checkFlag;
    }

    public void setCheckFlag(boolean checkFlag) {
        this.checkFlag = checkFlag;
    }
}
