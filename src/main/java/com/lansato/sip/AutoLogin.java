/*
 * Keeps a logged-in user signed in to the SIP service by retrying an HTTP login every 10 seconds
 * until SIP registration succeeds. A timer task posts the stored credentials, then picks the bound
 * community from the reply: directly when there is one, by the saved community id when there are
 * several, or through a broadcast that lets the user pick and call back into chooseCommunityID.
 * loginSIP saves the W_TALK server settings, starts SIP registration and hands a pending W_MSG
 * subscription to the inner receiver. When the receiver sees a successful registration for that
 * server, it sends the subscription and calls stop(), which ends the cycle and drops the shared
 * instance.
 */
package com.lansato.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.lansato.sip.config.CloudConfig;
import com.lansato.sip.http.OkHttpRequest;
import com.lansato.sip.http.OkHttpSingleton;
import com.lansato.sip.http.StringParser;
import com.lansato.sip.http.WRTCallback;
import com.lansato.sip.json.LoginErrorReponseJson;
import com.lansato.sip.json.LoginJson;
import com.lansato.sip.json.LoginOkReponseJson;
import com.lansato.sip.json.LoginOkReponseJson.Address;
import com.lansato.sip.json.LoginOkReponseJson.BindServerAddress;
import com.lansato.sip.json.LoginOkReponseJson.ServerAddress;
import com.lansato.sip.network.CmdHelper;
import com.lansato.sip.struct.Struct_reg_state;
import com.lansato.sip.struct.Struct_wrt_sub_pub_event_info;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

public class AutoLogin {
    /**
     * Shared instance; stop() sets it back to null, so the next getAutoLogin call builds a fresh
     * object with the context passed then.
     */
    private static AutoLogin autoLogin;
    private Context context;
    private Timer timer;
    private MyBroadcastReceive myBroadcastReceive;
    /**
     * Set only by multiBind when no saved community matches, so chooseCommunityID can finish the
     * login later.
     */
    private LoginOkReponseJson loginOkReponseJson;
    private ArrayList<BindServerAddress> bindServerAddressList;
    private LocalBroadcastManager instance;

    private AutoLogin(Context context) {
        this.context = context;
    }

    /**
     * Lazily creates the instance with no locking; a context passed on later calls is ignored
     * while an instance exists.
     */
    public static AutoLogin getAutoLogin(Context context) {
        if (autoLogin == null) {
            autoLogin = new AutoLogin(context);
        }
        return autoLogin;
    }

    /**
     * Does nothing if a timer is already running, so repeated calls never stack a second receiver
     * or timer.
     */
    public void start() {
        if (timer == null) {
            myBroadcastReceive = new MyBroadcastReceive();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.lansato.sip.action.register.state");
            // The receiver is registered before the first tick, so it is listening before any
            // registration started by the login reply can report back.
            context.registerReceiver(myBroadcastReceive, intentFilter);
            timer = new Timer();
            // First run is immediate, then every 10000 ms; each run repeats the full HTTP login
            // until stop() cancels the timer.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Only a user flagged as logged in is retried; otherwise the whole auto-login
                    // is torn down on this tick.
                    if (CloudConfig.getCloudConfig().getBoolean(context, "key_logined")) {
                        Log.e("devlog", "自动登录");
                        String username = CloudConfig.getCloudConfig().getString(context, "key_username");
                        String password = CloudConfig.getCloudConfig().getString(context, "key_password");
                        LoginJson loginJson = new LoginJson();
                        loginJson.setUserName(username);
                        loginJson.setPassword(password);
                        // The ca field is always sent as the string "0".
                        loginJson.setCa("0");
                        OkHttpSingleton okHttpSingleton = OkHttpSingleton.getOkHttpSingleton();
                        OkHttpClient okHttpClient = okHttpSingleton.getClient();
                        StringParser parser = new StringParser();
                        OkHttpRequest okHttpRequest = new OkHttpRequest(OkHttpRequest.POST, "http://login.example:8080/tnserver/user/apps", loginJson.getJson());
                        okHttpClient.newCall(okHttpRequest.getRequest()).enqueue(new WRTCallback<JSONObject>(parser) {
                            @Override
                            public void onFailure(IOException e) {
                                super.onFailure(e);
                            }

                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    // The cast throws if status is not an Integer; the outer catch
                                    // then just prints the stack trace and this tick ends.
                                    int bodyStatus = (int) response.get("status");
                                    if (bodyStatus == 0) {
                                        // The parsed error result is not used, so a failed login
                                        // simply waits for the next tick.
                                        LoginErrorReponseJson.parse(response);
                                    }
                                    if (bodyStatus == 1) {
                                        LoginOkReponseJson loginOkReponseJson = LoginOkReponseJson.parse(response);
                                        try {
                                            ArrayList<BindServerAddress> bindServerAddressList = loginOkReponseJson.getBindServerAddressList();
                                            // An empty bind list means the account has no
                                            // community, which is announced with the unbind
                                            // broadcast and no SIP login.
                                            if (bindServerAddressList.size() == 0) {//被解绑
                                                unbind();
                                            } else {//绑定
                                                // LinkedHashSet keeps the reply's order and drops
                                                // duplicate ids or names before they are stored.
                                                Set<String> communityIdList = new LinkedHashSet<>();
                                                Set<String> communityNameList = new LinkedHashSet<>();
                                                for (int i = 0; i < bindServerAddressList.size(); i++) {
                                                    communityIdList.add(bindServerAddressList.get(i).getId());
                                                    communityNameList.add(bindServerAddressList.get(i).getName());
                                                    Log.e("devlog", "自动登录绑定分机：" + bindServerAddressList.get(i).getId());
                                                    // Each community id is stored as its own key mapping
                                                    // to its display name.
                                                    CloudConfig.getCloudConfig().putString(context, bindServerAddressList.get(i).getId(), bindServerAddressList.get(i).getName());
                                                }
                                                CloudConfig.getCloudConfig().putNames(context, "communityNames", communityNameList);
                                                CloudConfig.getCloudConfig().putCommunityId(context, "communityIds", communityIdList);
                                                // With exactly one binding there is nothing to
                                                // choose, so it logs in straight away; with two or
                                                // more, the saved choice decides.
                                                if (bindServerAddressList.size() == 1) {
                                                    BindServerAddress bindServerAddress = bindServerAddressList.get(0);
                                                    loginSIP(username, password, loginOkReponseJson, bindServerAddress);
                                                } else {
                                                    multiBind(username, password, loginOkReponseJson, bindServerAddressList);
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        // Calling stop() from inside the task cancels the timer, and the current
                        // run still finishes normally.
                        stop();
                    }
                }
            }, 0, 10000);
        }
    }

    /**
     * Undoes start(): it unregisters the receiver, cancels the timer and clears the singleton.
     * Every step checks for null first, so calling it again is harmless.
     */
    public void stop() {
        if (myBroadcastReceive != null) {
            context.unregisterReceiver(myBroadcastReceive);
            myBroadcastReceive = null;
        }
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        autoLogin = null;
    }

    private void unbind() {
        Intent intent = new Intent("com.lansato.sip.action.login.unbind");
        context.sendBroadcast(intent);
    }

    /**
     * Reuses the community saved by an earlier loginSIP when it is still in the list, comparing
     * ids case-insensitively. Only the first match logs in. With no match, the reply and list are
     * kept and the list goes out in a bindMulti broadcast so a choice can be made.
     */
    private void multiBind(String username, String password, LoginOkReponseJson loginOkReponseJson, ArrayList<BindServerAddress> bindServerAddressList) {
        String communityID = CloudConfig.getCloudConfig().getString(context, "key_communityid");
        boolean hasCommunity = false;
        for (BindServerAddress bindServerAddress : bindServerAddressList) {
            if (bindServerAddress.getId().equalsIgnoreCase(communityID)) {
                hasCommunity = true;
                Log.e("devlog", "bindServerAddress.getId():" + bindServerAddress.getId());
                loginSIP(username, password, loginOkReponseJson, bindServerAddress);
                break;
            }
        }
        if (!hasCommunity) {
            this.loginOkReponseJson = loginOkReponseJson;
            this.bindServerAddressList = bindServerAddressList;
            Intent intent = new Intent("com.lansato.sip.action.login.bindMulti");
            intent.putExtra("bindServerAddressList", bindServerAddressList);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Completes a login left open by multiBind. It only acts while the timer runs, and it returns
     * quietly if no reply was kept or the id is not in the kept list, compared case-insensitively.
     */
    public void chooseCommunityID(final String communityId) {
        if (timer != null) {
            String username = CloudConfig.getCloudConfig().getString(context, "key_username");
            String password = CloudConfig.getCloudConfig().getString(context, "key_password");
            BindServerAddress bindServerAddress = null;
            for (BindServerAddress bindServer : bindServerAddressList) {
                if (bindServer.getId().equalsIgnoreCase(communityId)) {
                    bindServerAddress = bindServer;
                    break;
                }
            }
            // Either value can be missing here: no multiBind fallback happened, or the id matched
            // nothing.
            if (loginOkReponseJson == null || bindServerAddress == null)
                return;
            loginSIP(username, password, loginOkReponseJson, bindServerAddress);
        } else {
            stop();
        }
    }

    /**
     * Walks the server list and acts on the entries named W_TALK and W_MSG, ignoring case; other
     * names are skipped. Only the first address of each entry is used.
     */
    private void loginSIP(String username, String password, LoginOkReponseJson loginOkReponseJson, BindServerAddress bindServerAddress) {
        ArrayList<ServerAddress> serverAddressList = bindServerAddress.getServerAddressList();
        for (ServerAddress serverAddress : serverAddressList) {
            if (serverAddress.getName().equalsIgnoreCase("W_TALK")) {
                Address address = serverAddress.getAddressList().get(0);
                String ip = address.getDomin();
                int port = address.getPort();
                Log.e("devlog5", "W_TALK-ip:" + ip);
                Log.e("devlog5", "W_TALK-port:" + port);
                // The receiver needs this ip to match the registration-state broadcast to the
                // server it should wait for.
                myBroadcastReceive.setIp(ip);
                CloudConfig.getCloudConfig().putString(context, "key_username", username);
                CloudConfig.getCloudConfig().putString(context, "key_password", password);
                CloudConfig.getCloudConfig().putString(context, "key_smarthome_server", ip);
                CloudConfig.getCloudConfig().putInt(context, "key_smarthome_port", port);
                CloudConfig.getCloudConfig().putString(context, "key_appid", loginOkReponseJson.getAppID());
                // Saving the community id lets multiBind pick this community again on a later
                // login.
                CloudConfig.getCloudConfig().putString(context, "key_communityid", bindServerAddress.getId());
                CloudConfig.getCloudConfig().putString(context, "key_communityname", bindServerAddress.getName());
                Log.e("devlog", "bindServerAddress.getId()2:" + bindServerAddress.getId());
                // The app id from the reply, not the username, is passed as the SIP account.
                InitSIP.register(loginOkReponseJson.getAppID(), password, "", ip, port, null, 0);
            } else if (serverAddress.getName().equalsIgnoreCase("W_MSG")) {
                Address address = serverAddress.getAddressList().get(0);
                String ip = address.getDomin();
                int port = address.getPort();
                Log.e("devlog5", "W_MSG-ip:" + ip);
                Log.e("devlog5", "W_MSG-port:" + port);
                Struct_wrt_sub_pub_event_info status = new Struct_wrt_sub_pub_event_info();
                status.setPresentity("sip:" + "W_MSG" + "@" + ip + ":" + port);
                status.setEventname("W_MSG");
                status.setType("application");
                status.setSubtype("message+json");
                // 10 * 60 gives a 600-second subscription.
                status.setExpires(10 * 60);
                status.setContentsize(0);
                status.setContent("");
                // The subscription is only stored here; the receiver sends it after registration
                // succeeds.
                myBroadcastReceive.setStruct_wrt_sub_pub_event_info(status);
            }
        }
    }

    /**
     * Waits for the register-state broadcast that matches the W_TALK server, then sends the
     * pending subscription and ends auto-login.
     */
    private class MyBroadcastReceive extends BroadcastReceiver {
        private String ip;
        private Struct_wrt_sub_pub_event_info struct_wrt_sub_pub_event_info;

        public void setIp(String ip) {
            this.ip = ip;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.lansato.sip.action.register.state")) {
                Struct_reg_state state = (Struct_reg_state) intent.getSerializableExtra("data");
                // Before loginSIP sets an ip, every state broadcast is ignored.
                if (ip != null) {
                    try {
                        String domain = state.getDomain().split(":")[1];
                        if (domain.equalsIgnoreCase(ip)) {
                            int type = state.getRes();
                            // Only res 1 is treated as success; any other value leaves the timer
                            // running so the next tick tries again.
                            if (type == 1) {
                                if (struct_wrt_sub_pub_event_info != null) {
                                    CmdHelper.SET_SUBSCRIBER_EVENT(CmdHelper.getInstance(), struct_wrt_sub_pub_event_info);
                                    // Cleared after sending so the same subscription is sent at
                                    // most once.
                                    struct_wrt_sub_pub_event_info = null;
                                }
                                stop();
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }

        public void setStruct_wrt_sub_pub_event_info(Struct_wrt_sub_pub_event_info struct_wrt_sub_pub_event_info) {
            this.struct_wrt_sub_pub_event_info = struct_wrt_sub_pub_event_info;
        }
    }
}
