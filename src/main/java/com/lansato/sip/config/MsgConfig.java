package com.lansato.sip.config;

/**
 * Settings of the pushed messages: the last message id handled ("key_msgid") and the advert
 * picture URLs ("key_ring", "key_talking"), in a preferences file of their own.
 */
public class MsgConfig extends SuperConfig {

    public String getConfig() {
        return "msg_config_info";
    }

    private static MsgConfig msgConfig;

    private MsgConfig() {

    }

    public static MsgConfig getMsgConfig() {
        if (msgConfig == null) {
            msgConfig = new MsgConfig();
        }
        return msgConfig;
    }
}
