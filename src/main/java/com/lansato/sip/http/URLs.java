/*
 * Holds the server base addresses and the path constants appended to them. A request URL is formed
 * from a base such as URL_API_HOST plus a path, as ApiClient does by passing both to HttpHelper.
 * Paths are grouped by their first segment: tnserver, tnserver_park, homeServer and rest.
 */
package com.lansato.sip.http;

public class URLs {

    /**
     * Base addresses carry the scheme and no trailing slash, while each path starts with one.
     */
    public static final String URL_API_HOST = "http://api.example:8080";
    public static final String URL_API_HOST_2 = "https://203.0.113.10";

    private static final String HOST = "api.example:8080";
    private static final String HOST2 = "203.0.113.10";
    private static final String HTTP = "http://";
    private static final String HTTPS = "https://";

    private static final String URL_SPLITTER = "/";
    /**
     * Used with PUT by Register to create an account.
     */
    public static final String URI_USER = "/tnserver/user"; //注册
    public static final String URI_DEVICE = "/tnserver/device";
    /**
     * Used with POST by getVerification to fetch version and verification code data.
     */
    public static final String URI_APP_VER = "/tnserver/app/ver";  //获取版本号  和 验证码
    public static final String URI_APP = "/tnserver/app";
    public static final String URI_USER_DEVICE = "/tnserver/user/device"; //用户绑定设备
    public static final String URI_GET_NEW_MSG = "/rest/msg/getNewMsg";
    public static final String URI_GET_MSG_BY_ID = "/rest/msg/getMsgByID";
    public static final String URI_GET_NEW_MSG_BY_TYPE = "/rest/msg/getNewMsgByType";
    public static final String URI_TALKDEVICE_DEVICE = "/tnserver/talkdevice/device";
    public static final String URI_USER_CHANGEUSER = "/tnserver/user/changeuser";
    public static final String URI_USER_APPS = "/tnserver/user/apps";
    public static final String URI_APP_CONFIG = "/tnserver/app/config"; //获取配置信息
    public static final String URI_SET_DEVICE_TOKEN = "/homeServer/register/setDeviceToken";
    public static final String URI_ALARM = "/homeServer/alarm"; //布撤防
    public static final String URI_TALKDEVICE = "/tnserver/talkdevice";
    public static final String URI_APP_VER_IMAGE = "/tnserver/app/ver/image";
    /**
     * Used with POST plus a cookie by Register2.
     */
    public static final String URI_USER_EMAIL = "/tnserver/user/email"; //注册感应式密码
    /**
     * Used with PUT plus a cookie by retrievePassword2.
     */
    public static final String URI_APP_EMAIL = "/tnserver/app/email"; //获取感应密码
    public static final String URI_UNLOCK_LOG = "/tnserver/device/swipelog"; //获取开锁轨迹
    public static final String URI_PARK_COMMUNITY_LIST = "/tnserver_park/parkinglot/community/list";
    public static final String URI_PARK_COMMUNITY_SURPLUS = "/tnserver_park/parkinglot/community/surplus";
    public static final String AUTHENTICATE_USERNAME = "YOUR_USERNAME";
    public static final String AUTHENTICATE_PASSWORD = "YOUR_PASSWORD";
}
