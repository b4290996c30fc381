package com.lansato.sip.util;

/**
 * A SIP peer: its user name and domain.
 */
public class UserInfo {
    public String username;
    public String domain;
}
