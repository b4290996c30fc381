/*
 * Reacts to subscription notify statuses from the SIP layer. A type of -1 starts a background
 * thread that logs in again and re-subscribes. A W_MSG notification with status 0 and type 2
 * carries a JSON list of message ids, and each id is fetched with its own HTTP request. Fetched
 * messages go to processValues, which records the last handled message id in MsgConfig, stores
 * notices through PushNoticesHelper, and passes advert pictures to downloadPic. Re-subscribing
 * logs in with the credentials saved in CloudConfig, picks a bound server, and subscribes to the
 * W_MSG event at the address that server lists.
 */
package com.lansato.sip;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.lansato.sip.config.CloudConfig;
import com.lansato.sip.config.MsgConfig;
import com.lansato.sip.http.OkHttpRequest;
import com.lansato.sip.http.OkHttpSingleton;
import com.lansato.sip.http.StringParser;
import com.lansato.sip.http.WRTCallback;
import com.lansato.sip.json.GetMsgByIdJson;
import com.lansato.sip.json.GetMsgReponseJson;
import com.lansato.sip.json.LoginErrorReponseJson;
import com.lansato.sip.json.LoginJson;
import com.lansato.sip.json.LoginOkReponseJson;
import com.lansato.sip.network.CmdHelper;
import com.lansato.sip.sql.PushNoticesHelper;
import com.lansato.sip.struct.Struct_wrt_sub_pub_event_info;
import com.lansato.sip.struct.Struct_wrt_sub_pub_notify_status;
import com.lansato.sip.util.ImageUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushMsgManager {
    /**
     * Shared instance, set on the first call of getMsgManager and never cleared by this class.
     */
    public static PushMsgManager msgManager;
    private Context context;
    /**
     * Kept so that a new re-subscribe thread starts only when none has been created yet or the
     * previous one has finished running reSubscriber.
     */
    private Thread reSubscriberThread;

    private PushMsgManager(Context context) {
        this.context = context;
    }

    /**
     * Later calls return the existing instance, so the Context passed on those calls is ignored
     * and the first one stays in use.
     */
    public static PushMsgManager getMsgManager(Context context) {
        if (msgManager == null) {
            msgManager = new PushMsgManager(context);
        }
        return msgManager;
    }

    /**
     * Entry point for every notify status; all of its fields are logged before either branch below
     * is checked, and both branches can run for the same status.
     */
    public void addTask(Struct_wrt_sub_pub_notify_status status) {
        Log.e(this.getClass().getName(), "eventname:" + status.getEventname());
        Log.e(this.getClass().getName(), "status:" + status.getStatus());
        Log.e(this.getClass().getName(), "type:" + status.getType());
        Log.e(this.getClass().getName(), "subtype:" + status.getSubtype());
        Log.e(this.getClass().getName(), "contentsize:" + status.getContentsize());
        Log.e(this.getClass().getName(), "content:" + status.getContent());
        // A type of -1 triggers a re-subscribe on a background thread; the alive check stops a
        // second thread from starting while the previous one is still running.
        if (status.getType() == -1) {
            if (reSubscriberThread != null) {
                if (!reSubscriberThread.isAlive()) {
                    reSubscriberThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            reSubscriber();
                        }
                    });
                    reSubscriberThread.start();
                }
            } else {
                reSubscriberThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        reSubscriber();
                    }
                });
                reSubscriberThread.start();
            }
        }
        // Content must be a JSON object with a "msgid" array of ints; for example
        // {"msgid":[12,13]} enqueues two separate requests, one for 12 and one for 13.
        if (status.getEventname().equalsIgnoreCase("W_MSG") && status.getStatus() == 0 && status.getType() == 2) {
            String content = status.getContent();
            content = content.trim();
            try {
                JSONObject contentJsonObject = new JSONObject(content);
                JSONArray msgidJsonArray = contentJsonObject.getJSONArray("msgid");
                for (int i = 0; i < msgidJsonArray.length(); i++) {
                    int msgid = msgidJsonArray.getInt(i);
                    //根据消息id获得对应的消息内容
                    GetMsgByIdJson json = new GetMsgByIdJson();
                    json.setMsgid(msgid);
                    OkHttpSingleton instance = OkHttpSingleton.getOkHttpSingleton();
                    OkHttpClient client = instance.getClient();
                    StringParser parser = new StringParser();
                    OkHttpRequest okHttpRequest = new OkHttpRequest(OkHttpRequest.POST, "http://web.cloudserver.example:8080/rest/msg/getMsgByID", json.getJson());
                    Call call = client.newCall(okHttpRequest.getRequest());
                    // Each call completes asynchronously, so responses for several ids can arrive
                    // in any order, and each one reaches processValues on the callback's thread.
                    call.enqueue(new WRTCallback<JSONObject>(parser) {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                GetMsgReponseJson responseJson = GetMsgReponseJson.parse(response);
                                if (responseJson != null) {
                                    ArrayList<GetMsgReponseJson.Value> values = responseJson.getValues();
                                    processValues(values);

                                }
                            } catch (Exception e) {
                                // Parse or processing errors for one message are printed and
                                // dropped, so the other ids are unaffected.
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(IOException e) {
                            super.onFailure(e);
                        }
                    });
                }
            } catch (JSONException e) {
                // A payload that is not JSON, or a missing "msgid", drops the notification; if a
                // later array element is not an int, requests already enqueued for earlier ids
                // still run.
                e.printStackTrace();
            }
        }

    }

    //当订阅失败后，重新订阅
    private void reSubscriber() {
        //先登录，在订阅
        String username = CloudConfig.getCloudConfig().getString(context, "key_username");
        String password = CloudConfig.getCloudConfig().getString(context, "key_password");
        LoginJson json = new LoginJson();
        json.setUserName(username);
        json.setPassword(password);
        json.setCa("0");
        OkHttpSingleton instance = OkHttpSingleton.getOkHttpSingleton();
        OkHttpClient client = instance.getClient();
        StringParser parser = new StringParser();
        // Login request; only the response's "status" field decides whether a subscription
        // follows.
        OkHttpRequest okHttpRequest = new OkHttpRequest(OkHttpRequest.POST, "http://web.cloudserver.example:8080/tnserver/user/apps", json.getJson());
        Call call = client.newCall(okHttpRequest.getRequest());
        call.enqueue(new WRTCallback<JSONObject>(parser) {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Status 0 is only parsed as an error response and nothing else happens; only
                    // status 1 leads to subscribing, and any exception, including a non-Integer
                    // status, is caught below.
                    int status = (Integer) response.get("status");
                    if (status == 0) {
                        LoginErrorReponseJson.parse(response);
                    }
                    if (status == 1) {
                        LoginOkReponseJson reponseJson = LoginOkReponseJson.parse(response);
                        ArrayList<LoginOkReponseJson.BindServerAddress> bindServerAddresses = reponseJson.getBindServerAddressList();
                        // If no server is bound, nothing is subscribed; one server is used
                        // directly; with several, the first whose id matches the saved community
                        // id ignoring case is used, and if none matches, no subscription is made.
                        if (bindServerAddresses.size() != 0) {
                            if (bindServerAddresses.size() == 1) {
                                LoginOkReponseJson.BindServerAddress bindServerAddress = bindServerAddresses.get(0);
                                subscriber(bindServerAddress);
                            } else {
                                //用户手动选择社区
                                String communityID = CloudConfig.getCloudConfig().getString(context, "key_communityid");
                                for (LoginOkReponseJson.BindServerAddress bindServerAddress :
                                        bindServerAddresses) {
                                    if (bindServerAddress.getId().equalsIgnoreCase(communityID)) {
                                        subscriber(bindServerAddress);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(IOException e) {
                super.onFailure(e);
            }
        });
    }

    /**
     * Sends one subscription for each server entry named W_MSG, so a server that lists two such
     * entries produces two subscriptions.
     */
    private void subscriber(LoginOkReponseJson.BindServerAddress bindServerAddress) {
        ArrayList<LoginOkReponseJson.ServerAddress> serverAddresses = bindServerAddress.getServerAddressList();
        for (LoginOkReponseJson.ServerAddress serverAddress :
                serverAddresses) {
            if (serverAddress.getName().equalsIgnoreCase("W_MSG")) {//如果服务器地址为W_MSG，就认为是推送的地址
                ArrayList<LoginOkReponseJson.Address> addresses = serverAddress.getAddressList();
                LoginOkReponseJson.Address address = addresses.get(0);
                String ip = address.getDomin();
                int port = address.getPort();
                Struct_wrt_sub_pub_event_info info = new Struct_wrt_sub_pub_event_info();
                info.setPresentity("sip:W_MSG@" + ip + ":" + port);
                // This event name must match the "W_MSG" that addTask checks for, or incoming
                // notifications would not be handled.
                info.setEventname("W_MSG");
                info.setType("application");
                info.setSubtype("message+json");
                info.setExpires(600);
                info.setContentsize(0);
                info.setContent("");
                CmdHelper.SET_SUBSCRIBER_EVENT(CmdHelper.getInstance(), info);
            }
        }
    }

    //将获得的消息进行处理
    private void processValues(ArrayList<GetMsgReponseJson.Value> values) {
        // The stored "key_msgid" is the last id handled, and reaching a value with that id ends
        // the loop; with a stored id of 7 and values 9, 8, 7, 6, only 9 and 8 are handled, and 8
        // is left stored.
        for (GetMsgReponseJson.Value value :
                values) {
            if (value.getMessageid() == MsgConfig.getMsgConfig().getInt(context, "key_msgid"))
                break;
            // The id is saved before its type is handled, so a failure while handling the value
            // does not cause it to be handled again.
            MsgConfig.getMsgConfig().putInt(context, "key_msgid", value.getMessageid());
            // Notices are stored under the current username; both advert types go to downloadPic,
            // and any other message type is only recorded by its id.
            if (value.getMessagetype() == GetMsgReponseJson.Value.MESSAGETYPE_NOTICE) {
                String account = CloudConfig.getCloudConfig().getString(context, "key_username");
                PushNoticesHelper.insertNotice(context, account, value);
            } else if (value.getMessagetype() == GetMsgReponseJson.Value.MESSAGETYPE_ADVERT_RING) {
                downloadPic(value.getPictures(), value.getMessagetype());
            } else if (value.getMessagetype() == GetMsgReponseJson.Value.MESSAGETYPE_ADVERT_TALKING) {
                downloadPic(value.getPictures(), value.getMessagetype());
            }
        }
    }

    /**
     * Runs each batch on a new thread so that downloads never block the HTTP callback thread.
     */
    private void downloadPic(final ArrayList<GetMsgReponseJson.Picture> pictures, final int messagetype) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                //根据url下载图片
                //SD卡可用时才创建保存目录
                String savePath = null;
                // If external storage is not mounted, savePath stays null and that null is still
                // passed to ImageUtil.downImage.
                if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                    savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WRT_FILE/advert/pictures/";
                    File file = new File(savePath);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                }
                for (GetMsgReponseJson.Picture picture :
                        pictures) {
                    // The picture URL comes from the "cellphone" entry in each picture's content
                    // map.
                    String url = picture.getContent().get("cellphone");
                    ImageUtil.downImage(context,savePath,url);
                    //记录广告图片的url
                    if (messagetype == GetMsgReponseJson.Value.MESSAGETYPE_ADVERT_RING) {
                        MsgConfig.getMsgConfig().putString(context, "key_ring",url);
                    } else if (messagetype == GetMsgReponseJson.Value.MESSAGETYPE_ADVERT_TALKING) {
                        MsgConfig.getMsgConfig().putString(context, "key_talking", url);
                    }
                }
            }
        });
        thread.start();
    }
}
