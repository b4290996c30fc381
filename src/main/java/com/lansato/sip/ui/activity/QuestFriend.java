/*
 * Shows an incoming friend request, passed in as a serialized Struct_wrt_friend_info under
 * REQUEST_FIREND_DATA, and lets the user answer it. onCreate fills the name, username and domain
 * views from that object and makes this activity the click listener for both buttons. onClick then
 * sets a status on the same object, sends the matching command through CmdHelper's shared instance
 * and closes the screen.
 */
package com.lansato.sip.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansato.sip.R;
import com.lansato.sip.network.CmdHelper;
import com.lansato.sip.struct.Struct_wrt_friend_info;
import com.lansato.sip.ui.TitleView;

public class QuestFriend extends Activity implements View.OnClickListener {
	/**
	 * Intent extra key under which the caller must put the Serializable friend record; onCreate
	 * reads it back with getSerializableExtra.
	 */
	public static final String REQUEST_FIREND_DATA = "firend_data";
	private TitleView titleView;
	private ImageView headImageView;
	private TextView displayNameTextView;
	private TextView usernameTextView;
	private TextView domainTextView;
	private Button noButton;
	private Button yesButton;
	/**
	 * Friend record from the launching Intent; onClick changes its status and reuses its fields
	 * for the reply command.
	 */
	private Struct_wrt_friend_info struct_wrt_friend_info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quest_friend);
		struct_wrt_friend_info = (Struct_wrt_friend_info) getIntent()
				.getSerializableExtra(REQUEST_FIREND_DATA);
		titleView = (TitleView) findViewById(R.id.titleView);
		titleView.setTitle(R.string.quest_friend);
		headImageView = (ImageView) findViewById(R.id.image);
		displayNameTextView = (TextView) findViewById(R.id.name);
		usernameTextView = (TextView) findViewById(R.id.number);
		domainTextView = (TextView) findViewById(R.id.domain);
		noButton = (Button) findViewById(R.id.no_button);
		yesButton = (Button) findViewById(R.id.yes_button);
		displayNameTextView.setText(struct_wrt_friend_info.getDisplayname());
		usernameTextView.setText(struct_wrt_friend_info.getUsername());
		domainTextView.setText(struct_wrt_friend_info.getDomain());
		noButton.setOnClickListener(this);
		yesButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both buttons share this listener, so the view id decides which reply is sent.
		switch (v.getId()) {
		case R.id.no_button:
			Log.e("", "拒绝添加好友请求");
			// Status 11 is set on the record first so that getStatus() passes it to the delete
			// command.
			struct_wrt_friend_info
					.setStatus(11);
			CmdHelper.SET_DEL_FRIEND_CMD(CmdHelper.getInstance(),
					struct_wrt_friend_info.getDisplayname(),
					struct_wrt_friend_info.getUsername(),
					struct_wrt_friend_info.getDomain(),struct_wrt_friend_info.getStatus());
			// The activity closes right after the command is handed off, without waiting for any
			// answer.
			finish();
			break;
		case R.id.yes_button:
			Log.e("", "同意添加好友请求");
			// Status 1 goes with the add command, the same way the reject branch passes its
			// status.
			struct_wrt_friend_info.setStatus(1);
			String nickName = struct_wrt_friend_info.getDisplayname();
			String userName = struct_wrt_friend_info.getUsername();
			String domain = struct_wrt_friend_info.getDomain();
			CmdHelper.SET_ADD_FRIEND_CMD(CmdHelper.getInstance(),nickName,userName,domain,struct_wrt_friend_info.getStatus());
			if (nickName.equals("(null)")) {
				
			}
			finish();
			break;

		default:
			break;
		}

	}
}
