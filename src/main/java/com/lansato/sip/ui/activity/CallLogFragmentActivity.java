/*
 * Shows the call log as titled pages in a ViewPager, under a title bar whose right text opens the
 * call log editor and whose left button closes the screen. A fragment reports the selected entry's
 * note name through getMessage, and the activity stores it. While the activity exists, it listens
 * for the call-begun broadcast and starts CallingActivity as an outgoing call, passing the call
 * ID, the stored display name and that note name. The receiver is registered in onCreate and
 * unregistered in onDestroy, so the two calls must stay paired.
 */
package com.lansato.sip.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TitlePageIndicator;
import com.lansato.sip.R;
import com.lansato.sip.adapter.CallLogFragmentAdapter;
import com.lansato.sip.config.CloudConfig;
import com.lansato.sip.ui.fragment.CallLogFragment;
import com.lansato.sip.view.TitleBarView;

public class CallLogFragmentActivity extends FragmentActivity implements CallLogFragment.MyListener{
	private ViewPager viewPager;	
	private PageIndicator pageIndicator;
	private CallLogFragmentAdapter callLogFragmentAdapter;
	private MyBroadcastReceive myBroadcastReceive;
	private TitleBarView mTitleBarView;
	/**
	 * Last name handed over by getMessage; it stays null until a fragment calls it, and a null is
	 * forwarded as it is.
	 */
	private String noteName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_calllog);
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		callLogFragmentAdapter = new CallLogFragmentAdapter(this,getSupportFragmentManager());
	    viewPager = (ViewPager)findViewById(R.id.pager);
	    pageIndicator = (TitlePageIndicator)findViewById(R.id.indicator);
	    // The title indicator takes its page titles from the pager's adapter, so the adapter is
	    // attached before setViewPager is called further down.
	    viewPager.setAdapter(callLogFragmentAdapter);
	    // The listener goes on the indicator rather than the pager, because the indicator forwards
	    // the pager's page events; all three callbacks are empty for now.
	    pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	    pageIndicator.setViewPager(viewPager);  
	    mTitleBarView.setBackgroundBlue();
        mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE,  View.GONE);
        mTitleBarView.setTitleText(R.string.call_log);
        mTitleBarView.setTxtRightVisible(View.VISIBLE);
        mTitleBarView.getTxtRight().setText(R.string.edit);
        mTitleBarView.getTxtRight().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(getApplicationContext(), EditCallLogActivity.class));
			}
		});
        mTitleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				CallLogFragmentActivity.this.finish();
			}
		});
	    
	    myBroadcastReceive = new MyBroadcastReceive();
	    IntentFilter intentFilter = new IntentFilter();
	    intentFilter.addAction("com.lansato.sip.action.callBegined");
	    // The highest priority lets this receiver run ahead of lower-priority receivers of an
	    // ordered broadcast, and abortBroadcast below then keeps them from seeing it.
	    intentFilter.setPriority(Integer.MAX_VALUE);
	    this.registerReceiver(myBroadcastReceive, intentFilter);
	}
	@Override
	protected void  onDestroy(){
		super.onDestroy();
		this.unregisterReceiver(myBroadcastReceive);
	}
	 // Called by CallLogFragment to hand over the note name of the selected entry
	 @Override
	 public void getMessage(String name) {
		 noteName = name;
	     Log.e("huixiang","CallLogFragmentActivity"+name);
	 }	
	 private class MyBroadcastReceive extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("com.lansato.sip.action.callBegined")){
				Log.e("ganxinrong-CallLogFrag", "\u4e3b\u52a8\u547c\u53eb\u754c\u9762\u542f\u52a8");
				// If the sender put no "msg1" extra, the call ID falls back to 0.
				int callID = intent.getIntExtra("msg1", 0);
				Intent intent1 = new Intent(CallLogFragmentActivity.this,CallingActivity.class);
				intent1.putExtra("type",CallingActivity.FLAG_TYPE_OUT);
				intent1.putExtra("callID",callID);
				intent1.putExtra("displayName", CloudConfig.getCloudConfig().getString(CallLogFragmentActivity.this, "displayName"));
				intent1.putExtra("noteName", noteName);
				CallLogFragmentActivity.this.startActivity(intent1);
				// Only effective for ordered broadcasts; other receivers of the same action never
				// get the intent.
				abortBroadcast();
			}	
		}
		 
	 }
	 

}
