/*
 * Registers the device with the push SDK's PushAgent and then reports the resulting token to the
 * app's server, retrying on a timer. start schedules a task every 5 seconds. The task enables the
 * agent, reads the registration id and, once the agent is registered and the user is logged in,
 * posts the username, password and token. A response with status 1 saves the token, sets
 * MyPushIntentService as the push intent service, and calls stop. stop cancels the timer and
 * clears the shared instance, so the next getRegisterPush builds a fresh one.
 */
package com.lansato.sip;

import android.content.Context;
import android.util.Log;

import com.umeng.message.PushAgent;
import com.lansato.sip.config.CloudConfig;
import com.lansato.sip.http.OkHttpRequest;
import com.lansato.sip.http.OkHttpSingleton;
import com.lansato.sip.http.StringParser;
import com.lansato.sip.http.WRTCallback;
import com.lansato.sip.json.RegisterPushJson;
import com.lansato.sip.json.RegisterPushResponseJson;
import com.lansato.sip.umeng.MyPushIntentService;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.OkHttpClient;

import org.json.JSONObject;

/**
 * 注册推送的业务类
 */
public class RegisterPush {
    /**
     * Cleared by stop, so after a successful registration the next getRegisterPush call creates a
     * new instance with the Context it is given.
     */
    private static RegisterPush registerPush;
    private Context context;
    private String deviceToken;
    private PushAgent mPushAgent;
    /**
     * Non-null while retrying; start does nothing while a timer exists, so repeated calls never
     * stack timers.
     */
    private Timer timer;


    private RegisterPush(Context context) {
        this.context = context;
        mPushAgent = PushAgent.getInstance(context);
    }

    /**
     * While an instance exists, the Context passed here is ignored in favour of the one given at
     * creation.
     */
    public static RegisterPush getRegisterPush(Context context) {
        if (registerPush == null) {
            registerPush = new RegisterPush(context);
        }
        return registerPush;
    }

    /**
     * 开始注册推送
     * 每5秒尝试一次，直到注册成功
     */
    public void start() {
        if (timer == null) {
            timer = new Timer();
            // Runs at once and then every 5000 ms; a tick that sends a request does not wait for
            // the reply, so several requests may be in flight before one succeeds.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    //开启推送并获取注册id
                    mPushAgent.enable();
                    Log.e("", "---友盟推送正在注册");
                    deviceToken = mPushAgent.getRegistrationId();
                    // A null id or an agent that is not yet registered makes this tick do nothing,
                    // and the next tick tries again.
                    if (deviceToken != null) {
                        Log.e("!!!", "" + deviceToken);
                        if (mPushAgent.isRegistered()) {
                            Log.e("", "deviceToken:" + deviceToken);
                            //向自己的服务器注册
                            if (CloudConfig.getCloudConfig().getBoolean(context, "key_logined")) {
                                String username = CloudConfig.getCloudConfig().getString(context, "key_username");
                                String password = CloudConfig.getCloudConfig().getString(context, "key_password");
                                //进行网络请求
                                RegisterPushJson json = new RegisterPushJson();
                                json.setUsername(username);
                                json.setPassword(password);
                                json.setSystemType("android");
                                json.setAppType("cloudtalk");
                                json.setDevice_token(deviceToken);
                                OkHttpSingleton instance = OkHttpSingleton.getOkHttpSingleton();
                                OkHttpClient client = instance.getClient();
                                StringParser parser = new StringParser();
                                OkHttpRequest okHttpRequest = new OkHttpRequest(OkHttpRequest.POST, "http://web.cloudserver.example:8080/homeServer/register/setDeviceToken", json.getJson());
                                Call call = client.newCall(okHttpRequest.getRequest());
                                call.enqueue(new WRTCallback<JSONObject>(parser) {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        RegisterPushResponseJson responseJson = RegisterPushResponseJson.parse(response);
                                        //如果相应成功，则停止定时器
                                        if (responseJson != null) {
                                            // Only status 1 stops retrying; status 0, any other
                                            // status, or an unparsable response leaves the timer
                                            // running.
                                            if (responseJson.getStatus() == 1) {
                                                Log.e("", "---友盟推送注册成功");
                                                CloudConfig.getCloudConfig().putString(context, "device_token", deviceToken);
                                                mPushAgent.setPushIntentServiceClass(MyPushIntentService.class);
                                                // Called from the HTTP callback thread; this cancels
                                                // the timer and drops the shared instance.
                                                stop();
                                            } else if (responseJson.getStatus() == 0) {
                                                Log.e("", "---友盟推送注册失败");
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(IOException e) {
                                        super.onFailure(e);
                                    }
                                });
                            }
                        }
                    }
                }
            },0,5000);
        }
    }

    /**
     * With no timer, it only clears the fields; in either case the next getRegisterPush returns a
     * new instance.
     */
    public void stop() {
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        registerPush = null;
    }
}
