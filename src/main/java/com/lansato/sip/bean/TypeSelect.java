package com.lansato.sip.bean;

public class TypeSelect {

    private String deiceCode;
    private String deiceName;
    private int type;


    public String getDeiceCode() {
        return deiceCode;
    }

    public void setDeiceCode(String deiceCode) {
        this.deiceCode = deiceCode;
    }

    public String getDeiceName() {
        return deiceName;
    }

    public void setDeiceName(String deiceName) {
        this.deiceName = deiceName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
