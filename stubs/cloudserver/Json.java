/*
 * Part of the stand-in cloud server: the JSON key names of the answers that the app's json classes
 * parse, in one place, and the reading of a request that may come wrapped in one named object.
 */
package cloudserver;

import org.json.JSONObject;

import java.util.Iterator;

class Json {
    // login answer (json.LoginOkReponseJson)
    static final String APP_ID = "appID";
    static final String BIND_LIST = "bindServerAddressList";
    static final String COMMUNITY_ID = "id";
    static final String COMMUNITY_NAME = "name";
    static final String COMMUNITY_STATUS = "status";
    static final String SERVER_LIST = "serverAddressList";
    static final String SERVER_NAME = "name";
    static final String ADDRESS_LIST = "addressList";
    static final String DOMIN = "domin";
    static final String PORT = "port";

    // requests that name a user (json.*Json)
    static final String USER_NAME = "userName";
    static final String PASSWORD = "password";
    // push registration (json.RegisterPushJson)
    static final String PUSH_USER = "username";
    static final String PUSH_PASSWORD = "password";
    static final String PUSH_TOKEN = "device_token";
    // bound-device list (json.GetBindListReponseJson, BindDeviceBean)
    static final String BOUND_LIST = "bindDeviceBeans";
    static final String DEVICE_TYPE = "deviceType";
    static final String DEV_NUM = "devNum";
    static final String DEVICE_CODE = "deviceCode";
    static final String DEVICE_NAME = "deviceName";
    // community tree (json.GetTreeReponseJson)
    static final String AREA = "area";
    static final String TREES = "trees";
    static final String TREE_TEXT = "text";
    static final String TREE_CODE = "code";
    // messages by id (json.GetMsgByIdJson, GetMsgReponseJson)
    static final String MSG_ID = "msgid";
    static final String VALUES = "values";
    static final String MESSAGE_ID = "messageid";
    static final String MESSAGE_TYPE = "messagetype";
    static final String MESSAGE_TEXTS = "textContents";
    static final String MESSAGE_TIME = "time";
    static final String PICTURES = "pictures";
    static final String PICTURE_CONTENT = "content";

    /** The request's fields: the body itself, or the one object it wraps ({"login":{...}}). */
    static JSONObject in(CloudServer.Request r) {
        JSONObject o = r.obj();
        Iterator<String> keys = o.keys();
        if (o.length() == 1) {
            JSONObject inner = o.optJSONObject(keys.next());
            if (inner != null) return inner;
        }
        return o;
    }
}
