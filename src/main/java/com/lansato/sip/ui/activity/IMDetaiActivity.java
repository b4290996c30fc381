/*
 * Runs one chat conversation. From a contact, onCreate builds a SIP URI from the contact's number
 * and the stored server and port and asks the engine for a room; from a received message it reuses
 * that message's room. Util.getName_Domain resolves the room to the peer's username and domain,
 * which key the stored history. While resumed, the static windowID holds this room and a receiver
 * appends that room's incoming messages; onPause clears both.
 */
package com.lansato.sip.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.lansato.sip.R;
import com.lansato.sip.adapter.item.MyContacts;
import com.lansato.sip.config.CloudConfig;
import com.lansato.sip.network.CmdHelper;
import com.lansato.sip.sql.IMHelper;
import com.lansato.sip.struct.Struct_wrt_instant_message;
import com.lansato.sip.util.UserInfo;
import com.lansato.sip.util.Util;
import com.lansato.sip.view.TitleBarView;

import java.util.ArrayList;
import java.util.Random;

import org.linphone.wrtsip;

/**
 * The chat with one contact (extra "flag_contacts") or with the peer of a notified message
 * (extra "msg1"): opens the chat room with the engine, shows the stored history, sends with
 * SEND_MESSAGE_CMD and stores what it sends. While it is in front, getWindowID() gives its room,
 * so ExecCmdThread hands that room's messages to it instead of notifying.
 */
public class IMDetaiActivity extends Activity {
    /**
     * windowID is static, so it reports at most one shown room for the whole process.
     */
    private static final int NO_WINDOW = -1;
    private static int windowID = NO_WINDOW;

    private int chatroom;
    private UserInfo peer;
    private String account;
    private ArrayAdapter<String> adapter;
    private EditText msgEditText;
    private MyBroadcastReceive myBroadcastReceive;

    /**
     * Returns NO_WINDOW between onPause and the next onResume, and this screen's room while it is
     * resumed.
     */
    public static int getWindowID() {
        return windowID;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im_detail);
        account = CloudConfig.getCloudConfig().getString(getApplicationContext(), "key_username");
        String title;
        MyContacts contacts = (MyContacts) getIntent().getSerializableExtra("flag_contacts");
        if (contacts != null) {
            // a stored contact keeps its device number as displayname; a conversation row as username
            String number = contacts.getDisplayname() != null ? contacts.getDisplayname() : contacts.getUsername();
            String server = CloudConfig.getCloudConfig().getString(getApplicationContext(), "key_smarthome_server");
            int port = CloudConfig.getCloudConfig().getInt(getApplicationContext(), "key_smarthome_port");
            // Number 1001, server host and port 5060 give sip:1001@host:5060; the engine's return
            // value is cast to int and kept as the room.
            chatroom = (int) wrtsip.wrtsipcreatechatroom("sip:" + number + "@" + server + ":" + port);
            title = contacts.getName() != null ? contacts.getName() : number;
        } else {
            // Without a contact extra, the intent must carry msg1; the room is taken straight from
            // that message.
            Struct_wrt_instant_message msg = (Struct_wrt_instant_message) getIntent().getSerializableExtra("msg1");
            chatroom = msg.getChatroomptr();
            // No contact name exists on this path, so the title falls back to the peer's username
            // below.
            title = null;
        }
        // The history and storage steps below run only when both peer and account are non-null.
        peer = Util.getName_Domain(chatroom);

        TitleBarView mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
        mTitleBarView.setTitleText(title != null ? title : peer.username);
        mTitleBarView.setBackgroundBlue();
        mTitleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ((ListView) findViewById(R.id.listView)).setAdapter(adapter);
        msgEditText = (EditText) findViewById(R.id.msg_edit);
        Button sendButton = (Button) findViewById(R.id.send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        myBroadcastReceive = new MyBroadcastReceive();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // getWindowID now returns this room until onPause.
        windowID = chatroom;
        // Registered here and unregistered in onPause, so the receiver only gets broadcasts while
        // the screen is in front.
        registerReceiver(myBroadcastReceive, new IntentFilter("com.lansato.sip.action.newMsg.exists.window"));
        // The whole history is reloaded on every resume, so the list is cleared first to avoid
        // duplicate rows.
        adapter.clear();
        if (account != null && peer != null) {
            for (IMHelper.ChatMessage message : IMHelper.queryHistory(getApplicationContext(), account, peer.username)) {
                addLine(message.getMsg(), message.isSend());
            }
        }
    }

    @Override
    protected void onPause() {
        windowID = NO_WINDOW;
        unregisterReceiver(myBroadcastReceive);
        super.onPause();
    }

    private void send() {
        String text = msgEditText.getText().toString();
        // Empty input sends nothing and leaves the field as it is.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Each send passes a new random int together with the room and the text.
        CmdHelper.SEND_MESSAGE_CMD(CmdHelper.getInstance(), chatroom, new Random().nextInt(), text, null);
        if (account != null && peer != null) {
            // Stored as sent; when account or peer is null, the text is still sent and shown but
            // not stored.
            IMHelper.add2SQL(getApplicationContext(), account, peer.username, peer.domain, text, true, 1, 0);
        }
        addLine(text, true);
        msgEditText.setText("");
    }

    private void addLine(String text, boolean isSend) {
        // The to or from string is prepended to the text with no separator added.
        adapter.add(getString(isSend ? R.string.to : R.string.from) + text);
    }

    /**
     * Receives the newMsg.exists.window broadcast only while registered between onResume and
     * onPause.
     */
    private class MyBroadcastReceive extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Struct_wrt_instant_message msg = (Struct_wrt_instant_message) intent.getSerializableExtra("msg1");
            // status 2 and 3 report the delivery of a message sent from here, not a peer's message
            if (msg == null || msg.getChatroomptr() != chatroom || msg.getMsgstatus() == 2 || msg.getMsgstatus() == 3) {
                return;
            }
            if (account != null && peer != null) {
                // Stored as received under the same peer keys as sent messages, so the reload in
                // onResume shows both directions together.
                IMHelper.add2SQL(getApplicationContext(), account, peer.username, peer.domain, msg.getMsg(), false, 1, 0);
            }
            addLine(msg.getMsg(), false);
        }
    }
}
