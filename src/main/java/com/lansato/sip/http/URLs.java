package com.lansato.sip.http;

public class URLs {

    public static final String URL_API_HOST = "http://api.example:8080";
    public static final String URL_API_HOST_2 = "https://203.0.113.10";

    private static final String HOST = "api.example:8080";
    private static final String HOST2 = "203.0.113.10";
    private static final String HTTP = "http://";
    private static final String HTTPS = "https://";

    private static final String URL_SPLITTER = "/";
    public static final String URI_1 = "/tnserver/user"; //注册
    public static final String URI_2 = "/tnserver/device";
    public static final String URI_3 = "/tnserver/app/ver";  //获取版本号  和 验证码
    public static final String URI_4 = "/tnserver/app";
    public static final String URI_5 = "/tnserver/user/device"; //用户绑定设备
    public static final String URI_6 = "/rest/msg/getNewMsg";
    public static final String URI_7 = "/rest/msg/getMsgByID";
    public static final String URI_8 = "/rest/msg/getNewMsgByType";
    public static final String URI_9 = "/tnserver/talkdevice/device";
    public static final String URI_10 = "/tnserver/user/changeuser";
    public static final String URI_11 = "/tnserver/user/apps";
    public static final String URI_12 = "/tnserver/app/config"; //获取配置信息
    public static final String URI_13 = "/homeServer/register/setDeviceToken";
    public static final String URI_14 = "/homeServer/alarm"; //布撤防
    public static final String URI_15 = "/tnserver/talkdevice";
    public static final String URI_16 = "/tnserver/app/ver/image";
    public static final String URI_17 = "/tnserver/user/email"; //注册感应式密码
    public static final String URI_18 = "/tnserver/app/email"; //获取感应密码
    public static final String URI_UNLOCK_LOG = "/tnserver/device/swipelog"; //获取开锁轨迹
    public static final String URI_19 = "/tnserver_park/parkinglot/community/list";
    public static final String URI_20 = "/tnserver_park/parkinglot/community/surplus";
    public static final String AUTHENTICATE_USERNAME = "YOUR_USERNAME";
    public static final String AUTHENTICATE_PASSWORD = "YOUR_PASSWORD";
}
