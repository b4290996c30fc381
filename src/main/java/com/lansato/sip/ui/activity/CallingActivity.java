/*
 * Runs the screen for one SIP intercom call, either incoming or outgoing as chosen by the "type"
 * extra, and issues call commands through CmdHelper keyed by callID. onCreate reads the caller
 * identity from the intent, picks the camera, then calls initView, initMedia and initData in that
 * order: initData sets the content view inflated by initView and wires listeners onto the widgets
 * it found. Call progress arrives as broadcasts to the inner receiver, which binds video windows,
 * enables unlock, starts the call timer or closes the screen. The isOnhook flag, set by the end
 * button, the call-end broadcast and the home-key paths, decides whether onStop pauses the call.
 * onDestroy always hangs up, releases video and, for incoming calls, writes a call log.
 */
package com.lansato.sip.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lansato.sip.MyApplication;
import com.lansato.sip.R;
import com.lansato.sip.config.CloudConfig;
import com.lansato.sip.config.MsgConfig;
import com.lansato.sip.network.CmdHelper;
import com.lansato.sip.sql.CallLog;
import com.lansato.sip.sql.ContactsHelper;
import com.lansato.sip.sql.RecentCallHelper;
import com.lansato.sip.struct.Struct_incoming_call_info;
import com.lansato.sip.struct.Struct_wrt_holdon;
import com.lansato.sip.ui.FragmentTabs;
import com.lansato.sip.util.CallFormat;
import com.lansato.sip.util.ImageUtil;
import com.lansato.sip.util.MasterOperationUtils;
import com.lansato.sip.util.MathUtil;
import com.lansato.sip.util.Number23Util;
import com.lansato.sip.util.Util;
import com.lansato.sip.util.WidthHeight;
import com.lansato.sip.view.TitleBarView;

import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.linphone.mediastream.video.AndroidVideoWindowImpl;
import org.linphone.wrtsip;

public class CallingActivity extends Activity implements View.OnClickListener {

    /**
     * Intent extra keys read by onCreate for outgoing calls; incoming calls instead carry a
     * serialized info object under "object1".
     */
    public static final String FLAG_DISPLAYNAME = "displayName";
    public static final String FLAG_USERNAME = "username";
    public static final String FLAG_CALLID = "callID";
    public static final String FLAG_DEVICE_CODE = "deviceCode";

    public static final String FLAG_TYPE = "type";

    /**
     * Values of the FLAG_TYPE extra; when the extra is missing, onCreate treats the call as
     * incoming.
     */
    public static final int FLAG_TYPE_IN = 0;
    public static final int FLAG_TYPE_OUT = 1;

    /**
     * Name passed in as the "noteName" extra; when non-empty it takes priority over the contact,
     * community and raw number for both the label and the title bar.
     */
    private String noteName;
    /**
     * Raw incoming display name saved before nameWith23 rewrites displayName; used only to build
     * the missed-call notification text.
     */
    private String numbers;
    private ImageView adFullImageView;

    private ImageView adTopImageView;

    /**
     * Incoming: taken from the call info; outgoing: from FLAG_USERNAME. The surface_open handler
     * tests its length to decide whether unlock is enabled.
     */
    private String username;
    private String displayName;

    /**
     * Set only for outgoing calls; used for the unlock command when there is no incoming call
     * info, and for machineType when username is null.
     */
    private String deviceCode;

    /** 摄像头像素 */
    public static WidthHeight widthHeight;

    private AudioManager audioManager; // 获取扬声器管理
    private Vibrator mVibrator;
    /**
     * Null means not ringing: startRinging only builds a player when this is null, and stopRinging
     * releases it and resets it to null so ringing can start again later.
     */
    private MediaPlayer mRingerPlayer;

    /***** 控件定义 *****/
    private SurfaceView surfaceViewSelf;
    private SurfaceView surfaceViewOthers;
    /**
     * Links the remote and preview surfaces to the native video layer; created in initMedia,
     * handed to native code on surface_open, released and nulled in onDestroy.
     */
    private AndroidVideoWindowImpl androidVideoWindowImpl;
    private TextView displaynameTextView;
    private ImageButton unlockImageButton, speakerImageButton, cameraImageButton, answerVideoButton, answerVoiceButton,
            endButton;
    private Chronometer chronometer; // 计时器
    /**
     * Shows the HTML status text delivered by the get.call.base.status broadcast that the status
     * timer triggers.
     */
    private TextView statusTextView;
    private RelativeLayout topLayout;
    /**
     * Played when a tap on the remote video toggles the top and bottom bars.
     */
    private Animation topInAnimation, topOutAnimation;
    private LinearLayout bottomLayout;
    private TitleBarView mTitleBarView;

    private TextView tv_end;
    private TextView tvUnlock;
    private TextView tvVoice;
    private TextView tvVideo;
    private TextView tvKvoice;
    private Animation bottomInAnimation, bottomOutAnimation;
    /***** 控件定义END *****/

    // 1:前置摄像头，0:后置摄像头
    private int cameraID = 0;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it only receives while this screen
     * exists.
     */
    private MyBroadcastReceive myBroadcastReceive;

    /**
     * Filled from the intent for incoming calls and replaced by any callIn broadcast; when
     * non-null the answer buttons send HOLDON_CMD and unlock uses UNLOCK_CMD on the call.
     */
    private Struct_incoming_call_info struct_incoming_call_info;
    private View view;

    // 当前的类型：0表呼入，1表呼出
    private int type;

    /**
     * Native call handle passed to every call command (resume, pause, hangup, hold-on, unlock); an
     * outgoing intent without FLAG_CALLID yields 1.
     */
    private int callID;
    /**
     * Read from the "autoanswer" preference; when true the incoming call starts in the answered
     * layout with the timer running.
     */
    private boolean autoanswer = false;

    /**
     * Once true, onRestart no longer restarts the ringer for an incoming call.
     */
    private boolean answered = false;

    private SensorManager sensorManager;

    /**
     * True when the screen closes because the call is ending, so onStop skips PAUSE_CALL_CMD;
     * other finish paths leave it false, and the call is then paused in onStop and hung up in
     * onDestroy.
     */
    private boolean isOnhook = false;
    private boolean isChange = true;

    /**
     * Request code checked in onRequestPermissionsResult to match the camera permission reply.
     */
    private static final int TAKE_PHOTO_REQUEST_CODE = 1;
    /**
     * Created only when "status_enable" is set; cancelled in onDestroy so polling stops with the
     * screen.
     */
    private Timer statusTimer;

    /**
     * False until the surface_open broadcast qualifies the peer; until then a tap on unlock does
     * nothing.
     */
    private boolean unlockEnabled;
    /**
     * Kept so onDestroy can detach the same listener with LISTEN_NONE.
     */
    private PhoneStateListener phoneStateListener;

    /**
     * The four window flags let the call screen wake the device and appear over the lock screen,
     * keeping the display on during the call.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset per screen so unlock stays off until a surface_open broadcast enables it.
        unlockEnabled = false;

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        // Every action added here is dispatched by MyBroadcastReceive.onReceive; an action missing
        // from this filter never reaches that handler.
        IntentFilter intentFilter = new IntentFilter();
        // 注册广播
        intentFilter.addAction("com.lansato.sip.action.callIn");
        intentFilter.addAction("com.lansato.sip.action.callEnd");
        intentFilter.addAction("com.lansato.sip.action.surface_open");
        intentFilter.addAction("com.lansato.sip.action.surface_colse");
        intentFilter.addAction("com.lansato.sip.action.call.answered");
        intentFilter.addAction("com.lansato.sip.action.get.call.base.status");
        intentFilter.addAction("com.lansato.sip.action.status"); // 这个就是查询状态广播
        intentFilter.addAction("android.intent.action.PHONE_STATE");
        intentFilter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");

        myBroadcastReceive = new MyBroadcastReceive();
        registerReceiver(myBroadcastReceive, intentFilter);

        // 传入的类型
        type = getIntent().getIntExtra(FLAG_TYPE, FLAG_TYPE_IN);

        // 呼入
        if (type == FLAG_TYPE_IN) {
            // Incoming calls must carry the "object1" extra, since its call id and name info are
            // read at once.
            struct_incoming_call_info = (Struct_incoming_call_info) getIntent().getSerializableExtra("object1");
            callID = struct_incoming_call_info.getCallId();
            username = struct_incoming_call_info.getDisplay_name_info().getUsername();
            displayName = struct_incoming_call_info.getDisplay_name_info().getDisplayName();
            Log.e("calltrace8", "displayName:" + displayName);
            Log.e("calltrace8", "username:" + username);
            // 赋值给number(23转换之前)
            numbers = displayName;
            displayName = Number23Util.nameWith23(getApplicationContext(), displayName);

        }
        // 呼出
        else if (type == FLAG_TYPE_OUT) {
            callID = getIntent().getIntExtra(FLAG_CALLID, 1);
            // 获得呼出的姓名
            username = getIntent().getStringExtra(FLAG_USERNAME);
            Log.e("calltrace8", "username1:" + username);
            // 获取呼出号码
            displayName = getIntent().getStringExtra(FLAG_DISPLAYNAME);
            deviceCode = getIntent().getStringExtra(FLAG_DEVICE_CODE);
            Log.e("calltrace8", "CalingActivty--typeOut............" + deviceCode);
            Log.e("calltrace8", "callNumber--typeOut............" + displayName);
        }

        // 自动接听拨打的电话
        autoanswer = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("autoanswer",
                false);
        // Marking the call answered here keeps onRestart from starting the ringer again.
        if (autoanswer) {
            answered = true;
        }

        // A false setting selects the front camera (device 1, cameraID 1); true selects device 0
        // and cameraID keeps its initial 0, which the switch button then toggles from.
        boolean backCamera = CloudConfig.getCloudConfig().getBoolean(this, "video_preview_swith");
        Log.e("calltrace83", "is:" + backCamera);
        // 选择使用哪个摄像头
        if (!backCamera) {

            Log.e("calltrace8", "使用前置摄像头");
            cameraID = 1;
            CmdHelper.SET_VIDEO_DEVICE_CMD(CmdHelper.getInstance(), 1);
        } else {
            Log.e("calltrace8", "使用后置摄像头");
            CmdHelper.SET_VIDEO_DEVICE_CMD(CmdHelper.getInstance(), 0);
        }
        // Order matters: initView finds the widgets, initMedia attaches video to the surfaces, and
        // initData sets the content view and uses both.
        initView();
        initMedia();
        initData();
        // 系统来电时关闭通话界面
        TelephonyManager tpm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing cellular call closes this screen; isOnhook stays false, so onStop pauses the
        // call and onDestroy then hangs it up.
        tpm.listen(phoneStateListener = new PhoneStateListener() {

            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    finish();
                    break;

                default:
                    break;
                }

            }
        }, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Resumes the call that onStop paused, and rings again only for an incoming call that has not
     * been answered.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        CmdHelper.RESUME_CALL_CMD(CmdHelper.getInstance(), callID);
        // 振铃
        if (type == FLAG_TYPE_IN && answered == false) {
            startRinging();
        }
    }

    /**
     * Ringing always stops when the screen leaves view; the call is paused unless the screen is
     * closing because the call ends.
     */
    @Override
    protected void onStop() {
        super.onStop();
        stopRinging();
        Log.e("calltrace8", "onStop():" + (isOnhook ? "真的" : "假的"));
        if (!isOnhook) {
            CmdHelper.PAUSE_CALL_CMD(CmdHelper.getInstance(), callID);
        }
    }

    /**
     * Hangs up the call with callID on every destroy, then stops the status timer, releases video,
     * unregisters listeners, stops the timer display and logs the call before turning the speaker
     * off.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("calltrace8", "onDestroy():" + callID);
        CmdHelper.HANGUP_CMD(CmdHelper.getInstance(), callID);

        if (statusTimer != null) {
            statusTimer.cancel(); // 关闭定时器
        }

        // release android video window
        if (androidVideoWindowImpl != null) {
            androidVideoWindowImpl.release();
            androidVideoWindowImpl = null;
        }

        // 取消注册广播接收
        unregisterReceiver(myBroadcastReceive);
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);

        if (chronometer != null) {
            chronometer.stop(); // 停止通话计时器
        }
        // Runs while the views still exist, because setCallLog reads the answer button's
        // visibility to tell answered from missed.
        setCallLog(); // 通话结束后记录一条通话记录
        // 关闭免提
        audioManager.setSpeakerphoneOn(false);
    }

    /**
     * A home key press counts as hanging up: isOnhook is set before finish so onStop does not
     * pause the call; the event is still passed to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 挂断
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            isOnhook = true;
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Inflates the layout into the view field without showing it; initData calls setContentView
     * later.
     */
    private void initView() {
        view = getLayoutInflater().inflate(R.layout.activity_calling, null);

        tvUnlock = (TextView) view.findViewById(R.id.tv_unlock);
        tvKvoice = (TextView) view.findViewById(R.id.tv_kvoice);
        tv_end = (TextView) view.findViewById(R.id.tv_end);
        mTitleBarView = (TitleBarView) view.findViewById(R.id.title_bar);
        bottomLayout = (LinearLayout) view.findViewById(R.id.bottomLayout);
        topLayout = (RelativeLayout) view.findViewById(R.id.topLayout);
        surfaceViewOthers = (SurfaceView) view.findViewById(R.id.surface_others);
        surfaceViewSelf = (SurfaceView) view.findViewById(R.id.surface_self);
        // The preview surface uses push buffers so camera frames can be posted to it directly.
        surfaceViewSelf.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        displaynameTextView = (TextView) view.findViewById(R.id.displayname);
        answerVideoButton = (ImageButton) view.findViewById(R.id.video_ok);
        answerVoiceButton = (ImageButton) view.findViewById(R.id.voice_ok);
        tvVideo = (TextView) view.findViewById(R.id.tv_video);
        tvVoice = (TextView) view.findViewById(R.id.tv_voice);
        answerVoiceButton = (ImageButton) view.findViewById(R.id.voice_ok);
        endButton = (ImageButton) view.findViewById(R.id.end);
        unlockImageButton = (ImageButton) view.findViewById(R.id.unlock);
        speakerImageButton = (ImageButton) view.findViewById(R.id.speaker);
        cameraImageButton = (ImageButton) view.findViewById(R.id.switch_camera);
        chronometer = (Chronometer) view.findViewById(R.id.chronometer1);
        statusTextView = (TextView) view.findViewById(R.id.status_textview);
        adFullImageView = (ImageView) view.findViewById(R.id.advertisement_full); // 查找ImageView中的广告控件
        adTopImageView = (ImageView) view.findViewById(R.id.advertisement_top);
        bottomInAnimation = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
        bottomOutAnimation = AnimationUtils.loadAnimation(this, R.anim.push_bottom_out);
        topInAnimation = AnimationUtils.loadAnimation(this, R.anim.push_top_in);
        topOutAnimation = AnimationUtils.loadAnimation(this, R.anim.push_top_out);
        // Title bar shows only its second element and uses the blue background.
        mTitleBarView.setCommonTitle(View.GONE, View.VISIBLE, View.GONE, View.GONE);
        mTitleBarView.setBackgroundBlue();
    }

    /**
     * fixZOrder runs first so the preview surface stacks above the remote video before the window
     * implementation takes both surfaces.
     */
    private void initMedia() {
        fixZOrder(surfaceViewOthers, surfaceViewSelf);

        // initialize android video window implementation
        androidVideoWindowImpl = new AndroidVideoWindowImpl(surfaceViewOthers, surfaceViewSelf);
        androidVideoWindowImpl.setListener(new AndroidVideoWindowImpl.VideoWindowListener() {
            @Override
            public void onVideoRenderingSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView surface) {
                // Clears the native video window when the rendering surface is ready; the real
                // binding is done later by the surface_open broadcast handler.
                wrtsip.wrtsipvideowindowid(null);
                // The listener fields follow the surfaces the window implementation reports, so
                // later code uses the live surfaces.
                surfaceViewOthers = surface;
            }

            @Override
            public void onVideoRenderingSurfaceDestroyed(AndroidVideoWindowImpl vw) {
            }

            @Override
            public void onVideoPreviewSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView surface) {
                surfaceViewSelf = surface;
            }

            @Override
            public void onVideoPreviewSurfaceDestroyed(AndroidVideoWindowImpl vw) {
                // Remove references kept in jni code
                wrtsip.wrtsippreviewwindowid(null);
            }
        });

        // set android video window
        androidVideoWindowImpl.init();
    }

    /**
     * Puts the remote video surface underneath and the local preview on top, so the small self
     * view stays visible over the other party.
     */
    private void fixZOrder(SurfaceView video, SurfaceView preview) {
        video.setZOrderOnTop(false);
        preview.setZOrderOnTop(true);
        preview.setZOrderMediaOverlay(true); // Needed to be able to display
                                             // control layout over
    }

    /**
     * Shows the inflated layout, loads ads, sets which controls are visible for the call type,
     * resolves the name to show, wires listeners, sets up audio and ringing, starts status polling
     * and sets the timer text.
     */
    private void initData() {
        setContentView(view);

        // Optional extra; checked twice below, for the label and for the title bar.
        noteName = getIntent().getStringExtra("noteName");
        Log.e("calltrace8", noteName + "......");

        // 获取屏幕分辨率代码开始
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Half the screen width and height are passed as the target size for each ad image load.
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        // 获取屏幕分辨率代码结束

        // 通话状态
        String advertTalkingUrl = MsgConfig.getMsgConfig().getString(getApplicationContext(), "key_talking");

        // The "key_talking" ad goes into the top image used during the call, the "key_ring" ad
        // into the full image used while ringing; an empty URL skips the load.
        if (!TextUtils.isEmpty(advertTalkingUrl)) {
            // 利用LoadImageTask异步加载图片
            new ImageUtil.LoadImageTask(getApplicationContext(), adTopImageView, 2).execute(advertTalkingUrl,
                    screenWidth / 2, screenHeight / 2);
        }

        // 振铃状态
        String advertRingUrl = MsgConfig.getMsgConfig().getString(getApplicationContext(), "key_ring");

        if (!TextUtils.isEmpty(advertRingUrl)) {
            // 利用LoadImageTask异步加载图片
            new ImageUtil.LoadImageTask(getApplicationContext(), adFullImageView, 2).execute(advertRingUrl,
                    screenWidth / 2, screenHeight / 2);
        }

        // 设置控件的显示和隐藏
        if (type == FLAG_TYPE_IN) {
            // An auto-answered incoming call starts in the in-call look: full ad hidden, top ad
            // shown and labels white; otherwise the full ringing ad is shown.
            if (autoanswer) {
                adFullImageView.setVisibility(View.INVISIBLE);
                adTopImageView.setVisibility(View.VISIBLE);
                tvUnlock.setTextColor(getResources().getColor(R.color.font_white));
                tv_end.setTextColor(getResources().getColor(R.color.font_white));
                tvKvoice.setTextColor(getResources().getColor(R.color.font_white));
            } else {
                adFullImageView.setVisibility(View.VISIBLE);
                adTopImageView.setVisibility(View.GONE);
            }
        } else if (type == FLAG_TYPE_OUT) {
            adFullImageView.setVisibility(View.VISIBLE);
            adTopImageView.setVisibility(View.GONE);
        }

        // 呼出时隐藏接听按钮
        if (type == FLAG_TYPE_OUT) {
            // Outgoing calls cannot be answered locally, so both answer buttons and their labels
            // are hidden.
            answerVideoButton.setVisibility(View.GONE);
            answerVoiceButton.setVisibility(View.GONE);
            tvVideo.setVisibility(View.GONE);
            tvVoice.setVisibility(View.GONE);
        }
        Log.e("calltrace8", "caling=displayName:" + displayName);
        Log.e("calltrace8", "caling=noteName:" + (noteName == null ? "真" : "假"));
        Log.e("calltrace8", "caling=noteName:" + noteName);

        // 从通讯录那传递进来名称
        if (null != noteName && noteName.length() != 0) {

            // Name priority is noteName, then a contact name, then a community-based name, then
            // the raw displayName.
            displaynameTextView.setText(noteName);

        }

        // 没有备注的情况，通讯录没有传递进来名称，此时进行判断
        else {
            // 从系统联系人中的到显示
            if (displayName != null) {

                // When displayName is null none of the branches below run, and the label keeps its
                // layout text.
                String name = null;

                String account = CloudConfig.getCloudConfig().getString(getApplicationContext(), "key_username");
                // A contact lookup happens only when an account name is stored and displayName
                // passes MathUtil.isWrtumber.
                if (account != null && MathUtil.isWrtumber(displayName)) {
                    name = ContactsHelper.queryName(getApplicationContext(), account, displayName);
                    Log.e("calltrace8", getIntent().getIntExtra("position", 0) + "");
                    Log.e("calltrace8", "name = " + name + "    displayName = " + displayName + "........notename"
                            + noteName);
                }

                if (name != null) {

                    displaynameTextView.setText(name);

                }

                // 没有备注也没有系统联系人显示
                else {

                    // 获取本地存储的社区号
                    Set<String> communityIds = CloudConfig.getCloudConfig().getCommunityId(this, "communityIds");
                    // Each community id contained in displayName overwrites name1, so when several
                    // match, the last one in the set's iteration order decides the label.
                    String name1 = null;
                    Log.e("calltrace8", "communityIdss,,:" + communityIds);
                    // 扫描本地社区号
                    for (String conmunityId : communityIds) {

                        if (MathUtil.isWrtumber(displayName) && displayName.contains(conmunityId)) {
                            // 如果包含社区id
                            // 打印出社区号
                            Log.e("calltrace8", "conmunityId,,:" + conmunityId);
                            // 根据本地社区号获取社区名称,key为communityId,value为communityName
                            String conmunityName = CloudConfig.getCloudConfig().getString(this, conmunityId);
                            // 打印出社区名称
                            Log.e("calltrace8", "conmunityName,,:" + conmunityName);
                            // 设置社区号和社区名称
                            name1 = Number23Util.nameWith23B(this, displayName, conmunityName);
                            Log.e("calltrace8", "name1,,:" + name1);
                        }
                    }
                    // 从界面显示出来最终处理后的结果
                    Log.e("calltrace8", "last-name1:" + name1);
                    // 没有社区名称时直接显示号码
                    displaynameTextView.setText(name1 == null ? displayName : name1);

                }

            }
        }

        // 绑定监听器
        surfaceViewOthers.setOnClickListener(this);
        // Every listener goes to this activity's onClick, which switches on the view id.
        surfaceViewSelf.setOnClickListener(this);
        unlockImageButton.setClickable(false);
        unlockImageButton.setOnClickListener(this);
        speakerImageButton.setOnClickListener(this);
        cameraImageButton.setOnClickListener(this);
        answerVideoButton.setOnClickListener(this);
        answerVoiceButton.setOnClickListener(this);
        endButton.setOnClickListener(this);

        // 获取免提模式
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // 开启免提
        audioManager.setSpeakerphoneOn(true);
        // Vibrator and audio manager must exist before startRinging, which is why ringing starts
        // only after this point.
        mVibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);

        // Play ringing if it is an incoming call
        if (type == FLAG_TYPE_IN) {
            startRinging();
        }

        // 获取状态
        if (CloudConfig.getCloudConfig().getBoolean(getApplicationContext(), "status_enable")) {

            // 定时查询通话状态
            statusTimer = new Timer();
            // Sends GET_CALL_BASE_STATUS right away and then every 1000 ms on the timer's thread;
            // each reply arrives as a get.call.base.status broadcast.
            statusTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    CmdHelper.GET_CALL_BASE_STATUS(CmdHelper.getInstance());

                }
            }, 0, 1000);

        }

        // 自动接听则默认小提示消失,开启计时器
        if (autoanswer) {
            // For auto-answer the timer starts at zero now, the video answer control is hidden,
            // and the ringing started a few lines above is stopped.
            chronometer.setBase(SystemClock.elapsedRealtime());
            chronometer.start();
            answerVideoButton.setVisibility(View.GONE);
            tvVideo.setVisibility(View.GONE);
            stopRinging();
        }
        // 默认情况进行小提示
        else {
            // Before answering, the chronometer shows a fixed prompt instead of a time.
            if (type == FLAG_TYPE_IN) {
                chronometer.setText(R.string.call_in);
            }

            // 呼出
            else if (type == FLAG_TYPE_OUT) {
                chronometer.setText(R.string.calling_now);
            }

        }

        // 对是否有备注进行判断
        if (null != noteName && noteName.length() != 0) {
            // The title falls back to whatever text the label ended up with.
            mTitleBarView.setTitleText(noteName);
        } else {
            mTitleBarView.setTitleText(displaynameTextView.getText().toString());
        }

    }

    /** 开始振铃 */
    private void startRinging() {
        try {
            // Vibration runs only in vibrate or normal ringer mode; pattern {0, 1000, 1000} with
            // repeat index 1 starts at once, then loops one second on and one second off.
            if ((audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE
                    || audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) && mVibrator != null) {
                long[] patern = { 0, 1000, 1000 };
                mVibrator.vibrate(patern, 1);
            }
            // A second call while the player exists only logs, so the ringtone never gets two
            // players.
            if (mRingerPlayer == null) {
                mRingerPlayer = new MediaPlayer();
                mRingerPlayer.setAudioStreamType(AudioManager.STREAM_RING);
                // Plays the raw beep resource through the ring stream, looped until stopRinging.
                mRingerPlayer.setDataSource(this, Uri.parse("android.resource://com.lansato.sip/" + R.raw.beep_once));
                mRingerPlayer.prepare();
                mRingerPlayer.setLooping(true);
                mRingerPlayer.start();
                audioManager.setSpeakerphoneOn(true);
            } else {
                Log.e("calltrace8", "already ringing");
            }
        } catch (Exception e) {
            // Errors while setting up vibration or the ringtone are logged and not rethrown, so
            // the call screen keeps running without ringing.
            Log.e("calltrace8", "cannot handle incoming call");
        }
    }

    /** 停止振铃 */
    private void stopRinging() {
        // Null checks let this run when nothing is ringing, as in onStop and after an answer.
        if (mRingerPlayer != null) {
            mRingerPlayer.stop();
            mRingerPlayer.release();
            mRingerPlayer = null;
        }
        if (mVibrator != null) {
            mVibrator.cancel();
        }
    }

    /**
     * Simulates the proximity sensor being near or far.
     */
    private static void simulateProximitySensorNearby(Activity activity, boolean nearby) {
        // Acts on the first child of the content root; near sets brightness 0.1 and hides it, far
        // sets brightness -1, which returns the window to the user's brightness setting.
        Window window = activity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        ViewGroup root = (ViewGroup) window.getDecorView().findViewById(android.R.id.content);
        View view = root.getChildAt(0);
        if (nearby) {
            // dim the screen and hide the content
            params.screenBrightness = 0.1f;
            view.setVisibility(View.INVISIBLE);

        } else {
            // restore brightness and show the content
            params.screenBrightness = -1.0f;
            view.setVisibility(View.VISIBLE);

        }
        window.setAttributes(params);
    }

    /***** 监听器实现方法 *****/

    @Override
    public void onClick(View v) {

        // One handler for every control; each case acts on the current call through the shared
        // CmdHelper instance.
        CmdHelper cmdHelper = CmdHelper.getInstance();
        switch (v.getId()) {
        case R.id.switch_camera:
            // Toggles between 0 and 1: with the front camera chosen at start, cameraID is 1, so a
            // tap sets 0 and sends SET_VIDEO_DEVICE_CMD with 0.
            if (cameraID == 0) {
                cameraID = 1;
            } else if (cameraID == 1) {
                cameraID = 0;
            }
            CmdHelper.SET_VIDEO_DEVICE_CMD(cmdHelper, cameraID);
            break;
        case R.id.end:
            // Marks the close as a hang-up so onStop does not pause the call before onDestroy
            // hangs it up.
            isOnhook = true;

            finish();
            break;
        case R.id.voice_ok:
            // Voice answer: sends hold-on with mode 0 only when incoming call info exists, starts
            // the timer at zero, hides both answer controls and stops ringing.
            answered = true;

            if (struct_incoming_call_info != null) {
                adFullImageView.setVisibility(View.VISIBLE);
                adTopImageView.setVisibility(View.VISIBLE);
                Struct_wrt_holdon holdon = new Struct_wrt_holdon(callID, 0);
                CmdHelper.HOLDON_CMD(cmdHelper, holdon);
            }
            chronometer.setBase(SystemClock.elapsedRealtime());
            chronometer.start(); // 通话开始计时
            answerVideoButton.setVisibility(View.GONE);
            answerVoiceButton.setVisibility(View.GONE);
            tvVideo.setVisibility(View.GONE);
            tvVoice.setVisibility(View.GONE);
            stopRinging();

            break;
        case R.id.video_ok:
            // Video answer: same as voice answer but with hold-on mode 1 and the in-call look
            // (full ad hidden, labels white).
            answered = true;

            if (struct_incoming_call_info != null) {
                adFullImageView.setVisibility(View.INVISIBLE);
                adTopImageView.setVisibility(View.VISIBLE);
                tvUnlock.setTextColor(getResources().getColor(R.color.font_white));
                tv_end.setTextColor(getResources().getColor(R.color.font_white));
                tvKvoice.setTextColor(getResources().getColor(R.color.font_white));
                Struct_wrt_holdon holdon = new Struct_wrt_holdon(callID, 1);
                CmdHelper.HOLDON_CMD(cmdHelper, holdon);
            }
            // 里面进行计时器的处理
            chronometer.setBase(SystemClock.elapsedRealtime());
            chronometer.start(); // 通话开始计时

            answerVideoButton.setVisibility(View.GONE);
            answerVoiceButton.setVisibility(View.GONE);
            tvVideo.setVisibility(View.GONE);
            tvVoice.setVisibility(View.GONE);
            stopRinging();
            break;
        case R.id.unlock:
            // Unlock works only after surface_open enabled it; an incoming call unlocks through
            // the call itself, otherwise the outgoing deviceCode is used.
            if (unlockEnabled) {

                Log.e("calltrace", "我开锁了");
                if (struct_incoming_call_info != null) {
                    CmdHelper.UNLOCK_CMD(cmdHelper, callID);
                } else if (deviceCode != null) {
                    // 开启公共门禁
                    MasterOperationUtils.unlock(this, deviceCode);
                }

                Toast.makeText(this, R.string.unlocked, Toast.LENGTH_SHORT).show();
            }
            break;

        case R.id.speaker:
            // 根据扬声器当前状态切换并设置图片
            if (audioManager.isSpeakerphoneOn()) {
                // 已开启，点击一下关闭扬声器

                audioManager.setSpeakerphoneOn(false);
                // 设置图片
                speakerImageButton.setImageResource(R.drawable.speaker_false);
            } else {
                // 已关闭，点击一下开启扬声器

                audioManager.setSpeakerphoneOn(true);
                // 设置图片
                speakerImageButton.setImageResource(R.drawable.speaker_true);
            }
            break;
        case R.id.surface_others:
            // 显示或隐藏上下控制栏
            if (bottomLayout.getVisibility() == View.VISIBLE) {
                bottomLayout.startAnimation(bottomOutAnimation);
                bottomLayout.setVisibility(View.GONE);
            } else {
                bottomLayout.startAnimation(bottomInAnimation);
                bottomLayout.setVisibility(View.VISIBLE);
            }
            if (topLayout.getVisibility() == View.VISIBLE) {
                topLayout.startAnimation(topOutAnimation);
                topLayout.setVisibility(View.GONE);
            } else {
                topLayout.startAnimation(topInAnimation);
                topLayout.setVisibility(View.VISIBLE);
            }

            break;
        }
    }

    /***** 监听器实现方法END *****/

    private class MyBroadcastReceive extends BroadcastReceiver {

        /**
         * Handles every action registered in onCreate, dispatching on the action string.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("com.lansato.sip.action.callIn")) {
                Log.e("calltrace8", "来电");
                Log.e("calltrace", "ACTION_CALL_IN");
                // 获取对应信息元素
                struct_incoming_call_info = (Struct_incoming_call_info) intent.getSerializableExtra("object1");

            } else if (action.equals("com.lansato.sip.action.callEnd")) {
                // The call ended on the remote side, so the screen closes as a hang-up and onStop
                // skips the pause.
                isOnhook = true;
                Log.e("calltrace8", "呼叫结束了啊啊啊");
                finish();

            } else if (action.equals("com.lansato.sip.action.surface_open")) {
                // Binds the native video and preview windows while holding the window object's
                // lock, then decides on unlock and sets the preview size.
                if (androidVideoWindowImpl != null) {
                    synchronized (androidVideoWindowImpl) {

                        Log.e("calltrace8", "刷新视频窗口");
                        wrtsip.wrtsipvideowindowid(androidVideoWindowImpl);
                        wrtsip.wrtsippreviewwindowid(surfaceViewSelf);
                    }

                    Log.e("calltrace8", "username--:" + username);
                    if (username != null) {
                        // When username is known, unlock is enabled for any length other than 10;
                        // a 10-character username leaves it disabled.
                        if (username.length() != 10) {
                            unlockImageButton.setBackgroundResource(R.drawable.button_unlock_bg_2);
                            unlockEnabled = true;
                        }
                    } else {
                        // Without a username, the machine type from deviceCode decides; only types
                        // 4 and 2 enable unlock.
                        int machineType = Number23Util.machineType(getApplicationContext(), deviceCode);

                        Log.e("calltrace", "type:" + machineType);
                        if (machineType == 4 || machineType == 2) {

                            unlockImageButton.setBackgroundResource(R.drawable.button_unlock_bg_2);
                            unlockEnabled = true;
                        }

                    }

                    // 设置视频比例
                    if (null != widthHeight) {
                        Log.e("calltrace8", "设置视频通话比例");
                        // 设置本地预览的尺寸
                        int orientation = Util.getScreenOrientation(CallingActivity.this);
                        // Portrait swaps the stored camera size: with width 640 and height 480 the
                        // preview gets fixed size 480 by 640.
                        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                            Log.e("calltrace8", "orientation竖屏：");
                            // 竖屏
                            surfaceViewSelf.getHolder().setFixedSize(widthHeight.height, widthHeight.width);
                            Log.e("calltrace8", "widthHeight.height：" + widthHeight.height);
                            Log.e("calltrace8", "widthHeight.width：" + widthHeight.width);
                        } else {
                            Log.e("calltrace8", "orientation横屏：");
                            // 横屏
                            surfaceViewSelf.getHolder().setFixedSize(widthHeight.width, widthHeight.height);
                        }

                    }

                }

            } else if (action.equals("com.lansato.sip.action.surface_colse")) {
            } else if (action.equals("com.lansato.sip.action.call.answered")) {
                Log.e("calltrace", "ACTION_CALL_OUT_ANSWERED");
                // 通话开始计时
                chronometer.setBase(SystemClock.elapsedRealtime());
                chronometer.start();
                adFullImageView.setVisibility(View.INVISIBLE);
                adTopImageView.setVisibility(View.VISIBLE);

                tvUnlock.setTextColor(getResources().getColor(R.color.font_white));
                tv_end.setTextColor(getResources().getColor(R.color.font_white));
                tvKvoice.setTextColor(getResources().getColor(R.color.font_white));

            } else if (action.equals("com.lansato.sip.action.get.call.base.status")) {

                Log.e("calltrace", "ACTION_GET_CALL_BASE_STATUS");

                // Status text arrives as HTML in "msg1" and is rendered into the status view.
                String msg = intent.getStringExtra("msg1");
                statusTextView.setText(Html.fromHtml(msg));

            } else if (action.equalsIgnoreCase("com.lansato.sip.action.status")) {

                String responseString = intent.getStringExtra("msg1");
                // Only a "Not Found" reply, ignoring case, shows the not-available toast.
                if (responseString.equalsIgnoreCase("Not Found")) {
                    // 自动隐藏Toast
                    Toast.makeText(getApplicationContext(), R.string.does_not_exist_or_not_online, Toast.LENGTH_SHORT)
                            .show();

                }
            } else if (action.equals("android.intent.action.PHONE_STATE")) {

                Log.e("calltrace", "ACTION_PHONE_STATE_CHANGED");

                TelephonyManager t = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // Reads the cellular call state; every case currently leaves the screen unchanged.
                switch (t.getCallState()) {

                case TelephonyManager.CALL_STATE_OFFHOOK: // 当电话接听时

                    break;
                case TelephonyManager.CALL_STATE_RINGING: // 当电话振铃时

                    break;
                case TelephonyManager.CALL_STATE_IDLE:// 当电话挂断时

                    break;
                }

            } else if (action.equals("android.intent.action.CLOSE_SYSTEM_DIALOGS")) {
                // 系统对话框关闭原因的键值
                final String SYSTEM_REASON = "reason";
                final String SYSTEM_HOME_KEY = "homekey";
                final String SYSTEM_HOME_KEY_LONG = "recentapps";
                // 获取原因
                String reason = intent.getStringExtra(SYSTEM_REASON);
                // 判断home键和home键进行长按
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                    // 键
                    Log.e("calltrace", "按了home键了啊啊啊");
                    // Pressing home closes the call screen as a hang-up.
                    isOnhook = true;
                    finish();
                } else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
                    // 长按键
                    isOnhook = true;
                    finish();
                }

            }
        }
    }

    private void sendMsg(String msg, int windowID) {
        // Each message gets a fresh random id before being sent to the given window.
        int msgId = new Random().nextInt();
        CmdHelper.SEND_MESSAGE_CMD(CmdHelper.getInstance(), windowID, msgId, msg, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera permission is checked on every resume, so returning to the screen asks again
        // if it was refused.
        mayRequestCamara();
    }

    /**
     * Android 6.0 请求相机权限
     */
    private void mayRequestCamara() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 检查该权限是否已经获取
            int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            // 权限是否已经 授权 GRANTED---授权 DINIED---拒绝
            if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                // 如果没有授予该权限，就去提示用户请求
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    Toast.makeText(this, R.string.open_system_camera_permissions, Toast.LENGTH_SHORT).show();
                }
                // 请求权限
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA },
                        TAKE_PHOTO_REQUEST_CODE);
                return;
            }
            Log.e("calltrace8", "Android系统版本是6.0以上  所以开启照相机权限");
        }
        Log.e("calltrace8", "Android系统 版本 小于6.0");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        Log.e("calltrace8", "onRequestPermissionsResult 定位反馈 1");
        // A denial, or a cancelled request with empty results, closes the screen with isOnhook
        // false, so the call is paused in onStop and hung up in onDestroy.
        switch (requestCode) {
        case TAKE_PHOTO_REQUEST_CODE: {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 已授权
            } else {
                finish();
            }
        }
        }
    }

    private void setCallLog() {
        // Only incoming calls are logged; outgoing calls leave no entry here.
        if (type == FLAG_TYPE_IN) {
            CallLog callLog = new CallLog();
            callLog.setDate(String.valueOf(System.currentTimeMillis()));

            if (struct_incoming_call_info != null) {

                Log.e("calltrace8",
                        "struct_incoming_call_info\n                        .getDisplay_name_info().getUsername():"
                                + struct_incoming_call_info.getDisplay_name_info().getUsername());
                Log.e("calltrace8",
                        "struct_incoming_call_info\n                        .getDisplay_name_info().getDisplayName():"
                                + struct_incoming_call_info.getDisplay_name_info().getDisplayName());

                callLog.setUsername(struct_incoming_call_info.getDisplay_name_info().getUsername());

                String number = struct_incoming_call_info.getDisplay_name_info().getDisplayName();
                callLog.setNumber(number);
                // 直接存储23房间号
                String dispalyName = Number23Util.nameWith23(getApplicationContext(), number);
                callLog.setDisplayName(dispalyName);
            }

            // 接听按钮仍可见表示未接听
            if (answerVideoButton.getVisibility() == View.VISIBLE) {
                callLog.setType(3);

                showMissCallNotification(this, CallFormat._23TroomNumber(this, numbers));

            } else {
                callLog.setType(1);
            }

            String account = CloudConfig.getCloudConfig().getString(getApplicationContext(), "key_username");
            // The entry is saved under the stored account only; with no account nothing is
            // written.
            if (account != null) {
                Log.e("calltrace8",
                        "CallingActivity_number:" + (callLog.getNumber() == null ? "空" : callLog.getNumber()));
                RecentCallHelper.insertCallLog(getApplicationContext(), account, callLog);
            }

        }
    }

    /**
     * Back does nothing, so the call screen can only be closed through the end button, home, call
     * end or a system call.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Increments the application's missed-call counter; the first miss shows the caller name,
     * later ones show the miss label with the count, e.g. counter 0 becomes 1 and shows the name,
     * the next becomes 2 and shows the label with 2.
     */
    public static void showMissCallNotification(Context context, String name) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(context, FragmentTabs.class);
        intent.putExtra("index", 0);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing pending intent; a tap opens the
        // tabs screen at index 0 with the stack above it cleared.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        int missCallNumber = ((MyApplication) context.getApplicationContext()).getMissCallNumber();
        ((MyApplication) context.getApplicationContext()).setMissCallNumber(++missCallNumber);

        Notification.Builder builder = new Notification.Builder(context);
        builder.setSmallIcon(R.drawable.ic_calllog_missed_normal).setContentTitle(context.getString(R.string.miss_call));
        if (missCallNumber <= 1) {
            builder.setContentText(name);
        } else {
            builder.setContentText(context.getString(R.string.miss_call) + " " + missCallNumber);
        }

        builder.setWhen(System.currentTimeMillis()).setContentIntent(contentIntent);
        Notification notification = builder.build();

        // Red LED with default light settings.
        notification.ledARGB = Color.RED;
        notification.defaults = Notification.DEFAULT_LIGHTS;
        notification.flags = Notification.FLAG_SHOW_LIGHTS;
        // 取消掉未读电话
        notificationManager.cancel(17716);
        // Using one fixed id means each new missed call replaces the previous notice instead of
        // stacking.
        notificationManager.notify(17716, notification);
    }
}
