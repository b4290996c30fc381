/*
 * Shows one contact passed in under FLAG_MSG and lets the user rename it, delete it, call it or
 * open a message screen for it. onCreate reads the MyContacts object before wiring any listener,
 * because every listener and the receiver read it later. Renaming takes two steps: tapping the
 * modify row makes the name field editable, then the title bar's right button checks the text and
 * writes it to the contacts and recent-call tables. A receiver registered on the application
 * context opens CallingActivity when a call-begun broadcast arrives, and onDestroy unregisters it.
 */
package com.lansato.sip.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lansato.sip.R;
import com.lansato.sip.adapter.item.MyContacts;
import com.lansato.sip.config.CloudConfig;
import com.lansato.sip.sql.ContactsHelper;
import com.lansato.sip.sql.RecentCallHelper;
import com.lansato.sip.ui.fragment.KeyboardFragment;
import com.lansato.sip.util.MasterOperationUtils;
import com.lansato.sip.view.TitleBarView;

public class LookOneActivity extends Activity {

	/**
	 * Intent extra key for the serialized MyContacts this screen needs; onCreate casts it without
	 * a null check, so a missing extra fails at the first getName call.
	 */
	public final static String FLAG_MSG = "flag_msg";

	private EditText nameTextView;
	private TextView numberTextView;
	private TextView staTextView;
	private ImageButton callButton;
	private ImageButton messageButton;
	private RelativeLayout modify, delete;
	private TitleBarView mTitleBarView;
	private InputMethodManager imm;
	private MyContacts myContacts;
	private LinearLayout stateLayout;
	private ImageView stateImageView;
	private MyBroadcastReceive myBroadcastReceive;

	@SuppressLint({ "ResourceAsColor", "NewApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lookone);
		// Must run before the listeners below are set, since each of them reads myContacts.
		myContacts = (MyContacts) getIntent().getSerializableExtra(FLAG_MSG);
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		nameTextView = (EditText) findViewById(R.id.name);
		numberTextView = (TextView) findViewById(R.id.number);
		callButton = (ImageButton) findViewById(R.id.callbutton);
		messageButton = (ImageButton) findViewById(R.id.messagebutton);
		modify = (RelativeLayout) findViewById(R.id.rel_modify_mark);
		delete = (RelativeLayout) findViewById(R.id.rel_del);
		nameTextView.setText(myContacts.getName());
		// getDisplayname is the contact's number, used below as the dial URI, the recent-call key
		// and the CloudConfig key for the name.
		numberTextView.setText(myContacts.getDisplayname());
		if (myContacts.isFirend()) {
		}
		modify.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Once an earlier tap has made the field focusable, later taps only log; the else
				// branch is what turns editing on.
				if (nameTextView.isFocusable()) {
					Log.e("LookOne", "onclick:" + v.getId());
				} else {
					// Make the name field editable and bring up the keyboard
					nameTextView.requestFocus();
					nameTextView.setFocusableInTouchMode(true);
					nameTextView.setFocusable(true);
					imm = (InputMethodManager) nameTextView.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					// Puts the cursor after the existing name so typing appends to it.
					nameTextView.setSelection(nameTextView.getText().length());
				}
			}
		});

		mTitleBarView.getBtnRight().setText(R.string.finish);
		mTitleBarView.getBtnRight().setTextColor(Color.WHITE);
		mTitleBarView.getBtnRight().setBackground(null);
		mTitleBarView.getBtnRight().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("LookOne",
						"nameTextView.getText().toString():"
								+ nameTextView.getText().toString());
				Log.e("LookOne", "myContacts.getName():"
						+ myContacts.getName());
				// Names longer than 12 characters are rejected before any write; for a
				// 13-character name the toast shows and the field stays editable with its text.
				if (nameTextView.getText().toString().length() > 12) {
					Toast.makeText(getApplicationContext(),
							R.string.enter_nickname_cannot_be_too_long,
							Toast.LENGTH_SHORT).show();
					return;
				}
				// An unchanged name writes nothing and leaves the screen open.
				if (nameTextView.getText().toString()
						.equals(myContacts.getName())) {
					Log.e("LookOne", "gfh");
					Toast.makeText(LookOneActivity.this,
							R.string.the_content_has_not_been_changed,
							Toast.LENGTH_SHORT).show();
				} else {
					String username = CloudConfig.getCloudConfig().getString(
							getApplicationContext(), "key_username");
					String name = nameTextView.getText().toString();
					// The contact row is found by its auto_id parsed as an int; a return of zero
					// is treated as failure below.
					int updateContactsID = ContactsHelper.updateContacts(
							getApplicationContext(), username,
							Integer.parseInt(myContacts.getAuto_id()), name,
							username, myContacts.getDisplayname(), true, null);
					// Renames the recent-call entries for the same number; this result is only
					// logged and does not decide success.
					int updateCallLogId = RecentCallHelper.updateCallLogByDeviceId(
							getApplicationContext(), username, name,
							myContacts.getDisplayname());
					Log.e("LookOne",
							"myContacts.getDisplayname():"
									+ myContacts.getDisplayname());
					Log.e("LookOne", "updateCallLogId:" + updateCallLogId);
					Log.e("LookOne", "updateContactsID:" + updateContactsID);
					if (updateContactsID != 0) {
						Toast.makeText(getApplicationContext(),
								R.string.change_success, Toast.LENGTH_SHORT)
								.show();
						// Stores the new name in CloudConfig under the contact's number, only
						// after the contact update reported a change.
						CloudConfig.getCloudConfig().putString(
								LookOneActivity.this,
								myContacts.getDisplayname(), name);
						// Hides the keyboard before finishing so it does not stay over the
						// previous screen.
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getWindow().getDecorView()
								.getWindowToken(), 0);
						finish();
					} else
						Toast.makeText(getApplicationContext(),
								R.string.change_fail, Toast.LENGTH_SHORT)
								.show();
				}
			}
		});

		delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("", "delete");
				new AlertDialog.Builder(LookOneActivity.this)
						.setTitle(getString(R.string.delete_contact))
						.setPositiveButton(getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										String username = CloudConfig
												.getCloudConfig().getString(
														getApplicationContext(),
														"key_username");
										// With no stored username nothing is deleted, yet the
										// activity still finishes as if it were.
										if (username != null)
											ContactsHelper
													.deleteContacts(
															getApplicationContext(),
															username,
															Integer.parseInt(myContacts
																	.getAuto_id()));
										finish();
									}

								})
						.setNegativeButton(getString(R.string.cancle),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {

									}
								}).create().show();

			}
		});

		callButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String uri = myContacts.getDisplayname();
				String nickName = myContacts.getName();
				// The first 8 characters of the number identify the community; a shorter number is
				// called in the community logged in
				String noLogin_communityid = uri.length() < 8 ? null : uri.substring(0, 8);
				// For a number like "1234567890" the prefix "12345678" is checked against the
				// logged-in community and decides the last argument; a number such as "1234567"
				// has no prefix and is always called with true.
				if (noLogin_communityid == null || MasterOperationUtils.isLoginCommunity(LookOneActivity.this,
						noLogin_communityid)) {
					KeyboardFragment.attemptCall(LookOneActivity.this, uri,
							nickName, true);
				} else
					KeyboardFragment.attemptCall(LookOneActivity.this, uri,
							nickName, false);
			}
		});

		messageButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hands the same contact to IMDetaiActivity under "flag_contacts" and closes this
				// screen, so back from there skips it.
				Intent in = new Intent(getApplicationContext(),
						IMDetaiActivity.class);
				in.putExtra("flag_contacts", myContacts);
				startActivity(in);
				finish();
			}
		});

		mTitleBarView.setBackgroundBlue();
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE,
				View.VISIBLE);
		mTitleBarView.setTitleText(R.string.contacts);
		mTitleBarView.setBtnLeftOnclickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// While the name field has focus, back only leaves when the text still equals the
				// saved name; a pending edit keeps the screen open with a warning toast.
				if (nameTextView.isFocused()) {
					if (nameTextView.getText().toString()
							.equals(myContacts.getName())) {
						Log.e("LookOne", "nnnnnnn");
						LookOneActivity.this
								.getWindow()
								.setSoftInputMode(
										WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
						finish();
						if (LookOneActivity.this.getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {

						}
					} else {
						Toast.makeText(LookOneActivity.this,
								R.string.the_changes_not_save,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					// Sets the keyboard to hidden only when no soft-input mode was set, then
					// leaves.
					if (LookOneActivity.this.getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
						LookOneActivity.this
								.getWindow()
								.setSoftInputMode(
										WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
					}
					finish();
				}
			}
		});
		// Registered on the application context, not the activity, so onDestroy must unregister
		// from that same context or the receiver keeps this activity reachable.
		myBroadcastReceive = new MyBroadcastReceive();
		getApplicationContext().registerReceiver(myBroadcastReceive,
				new IntentFilter("com.lansato.sip.action.callBegined"));
	}

	/**
	 * Hides the keyboard tied to the name field's window without changing the field's focus.
	 */
	private void clearEditTextFocus() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(nameTextView.getWindowToken(), 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getApplicationContext().unregisterReceiver(myBroadcastReceive);
	}

	private class MyBroadcastReceive extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.lansato.sip.action.callBegined")) {
				Log.e("LookOne",
						"myContacts.getRemark():" + myContacts.getRemark());
				// The call id comes from "msg1", defaulting to 0 when absent, and is passed on as
				// "callID" with the outgoing type and the contact's name as displayName.
				int callId = intent.getIntExtra("msg1", 0);
				Intent in = new Intent(getApplicationContext(),
						CallingActivity.class);
				in.putExtra("type", CallingActivity.FLAG_TYPE_OUT);
				in.putExtra("callID", callId);
				in.putExtra("displayName",
						myContacts.getName());
				startActivity(in);
				return;
			}
		}
	}
}
