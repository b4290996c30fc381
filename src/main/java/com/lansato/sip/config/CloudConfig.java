/*
 * Ties the shared preference helpers to one preferences file and names the keys callers store
 * under it. Callers get the single instance from getCloudConfig and pass these key constants to
 * the inherited put and get methods, so every value is written to and read from the same file.
 */
package com.lansato.sip.config;

public class CloudConfig extends SuperConfig {

    public static final String KEY_SIP_SERVER = "key_smarthome_server";
    public static final String KEY_SIP_PORT = "key_smarthome_port";
    public static final String KEY_APPID = "key_appid";
    public static final String KEY_COMMUNITYID = "key_communityid";
    public static final String KEY_STATUS = "key_status";
    public static final String KEY_COMMUNITYNAME = "key_communityname";
    public static final String KEY_COMMUNITYDEVNUM = "communityDevNumList";
    public static final String KEY_USERNAME = "key_username";
    public static final String KEY_PASSWORD = "key_password";
    public static final String KEY_LOGINED = "key_logined";
    public static final String KEY_CALLRULE = "key_callRule";
    public static final String BINDDEVICE_FIRST = "bindDeviceFirst";
    public static final String DEVICE_TOKEN = "device_token";
    public static final String DEVICE_NUM = "device_num";
    public static final String communityIdList = "communityIds";
    public static final String communityNameList = "communityNames";

    /**
     * Name of the preferences file that every inherited SuperConfig read and write opens.
     */
    public String getConfig() {
        return "account_config_info";
    }

    private static CloudConfig cloudConfig;

    private CloudConfig() {

    }

    /**
     * Created on the first call and reused afterwards; the private constructor leaves this as the
     * only way to obtain an instance.
     */
    public static CloudConfig getCloudConfig() {
        if (cloudConfig == null) {
            cloudConfig = new CloudConfig();
        }
        return cloudConfig;
    }
}
