/*
 * Creates a time-limited door-access share and sends it as a webpage message through the IWXAPI
 * share API. onCreate fills in the device name and a default time range, then registers wxApi,
 * which must exist before any share response arrives. On the share button, judgeTimeDiffer checks
 * the range and SharereqAuth checks the count. SharereqAuth then sends a PUT with the stored
 * credentials, the device details from the intent and a fresh UUID. The response's sign and uuid
 * become a link whose page is chosen by language(). The message is sent and the screen closes.
 */
package com.lansato.sip.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;
import com.lansato.sip.R;
import com.lansato.sip.config.CloudConfig;
import com.lansato.sip.http.OkHttpRequest;
import com.lansato.sip.http.OkHttpSingleton;
import com.lansato.sip.http.StringParser;
import com.lansato.sip.http.URLs;
import com.lansato.sip.http.WRTCallback;
import com.lansato.sip.json.ShareWeixinJson;
import com.lansato.sip.view.EditTextWithDate;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.mediastream.Log;

public class WeixinShareActivity extends Activity {
	private EditTextWithDate edt_startTime, edt_endTime;
	private TextView tv_deviceName, count;
	private IWXAPI wxApi;
	/**
	 * The same id is used both to create the API instance and to register the app in regToWx.
	 */
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weixin_share);
		edt_startTime = (EditTextWithDate) findViewById(R.id.date_startTime);
		edt_endTime = (EditTextWithDate) findViewById(R.id.date_endTime);
		tv_deviceName = (TextView) findViewById(R.id.tv_deviceName);
		count = (TextView) findViewById(R.id.edt_count);
		findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_deviceName.setText(getIntent().getStringExtra("name"));
		// Start defaults to now and end to 23:59:59 of the same day, so the default range normally
		// passes judgeTimeDiffer.
		edt_startTime.onDateSet(new Date());
		Date date = new Date();
		date.setHours(23);
		date.setMinutes(59);
		date.setSeconds(59);
		edt_endTime.onDateSet(date);
		regToWx();
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_share:
			// Sharing starts only when judgeTimeDiffer returns true. Otherwise that method has
			// already shown a toast or logged a parse error.
			if (judgeTimeDiffer())
				SharereqAuth();
			break;

		default:
			break;
		}
	}
	private void SharereqAuth() {
		String username=CloudConfig.getCloudConfig().getString(WeixinShareActivity.this, "key_username");
		String password=CloudConfig.getCloudConfig().getString(WeixinShareActivity.this,"key_password");
		String app_id=CloudConfig.getCloudConfig().getString(WeixinShareActivity.this,"key_appid");
		Intent intent = getIntent();
		String name = intent.getStringExtra("name");
		String devicecode = intent.getStringExtra("deviceCode");
		String num = count.getText().toString().trim();
		// Strings longer than nine characters are rejected before parsing, so a ten-digit entry
		// such as "1234567890" never reaches Integer.parseInt.
		if (num.length() > 9) {
			Toast.makeText(WeixinShareActivity.this, R.string.input_number_out_please_re_enter, Toast.LENGTH_SHORT).show();
			return;
		}
		int n;
		try {
			n=Integer.parseInt(num);
		} catch (NumberFormatException e) {
			// empty or non-numeric count
			Toast.makeText(WeixinShareActivity.this, R.string.input_number_out_please_re_enter, Toast.LENGTH_SHORT).show();
			return;
		}
		// After parsing, values above 999 and exactly 0 are rejected, each with its own message.
		if(n>999){
			Toast.makeText(WeixinShareActivity.this, R.string.number_open_doors_not_exceed_999,Toast.LENGTH_SHORT).show();
			return;
		}
		if(n==0){
			Toast.makeText(WeixinShareActivity.this, R.string.number_open_doors_not_less_0,Toast.LENGTH_SHORT).show();
			return;
		}
		String starttime = edt_startTime.getText().toString().trim();
		String endtime = edt_endTime.getText().toString().trim();
		String uuid=UUID.randomUUID().toString();
		// The community name is always sent empty from here.
		String communityName="";
		ShareWeixinJson shareWeixinJson=new ShareWeixinJson();
		shareWeixinJson.setUserName(username);
		shareWeixinJson.setPassword(password);
		shareWeixinJson.setCommunityName(communityName);
		Log.e("AppLog","hostname:"+name.substring(name.lastIndexOf("-")+1));
		// The host name is the text after the last '-' in the device name. "Block1-Gate" gives
		// "Gate". A name with no '-' gives lastIndexOf of -1, so the whole name is used.
		shareWeixinJson.setHostName(name.substring(name.lastIndexOf("-")+1));
		shareWeixinJson.setDeviceCode(devicecode);
        shareWeixinJson.setUuid(uuid);
		// This is the same text already checked as n, so it parses to the same value.
		shareWeixinJson.setCount(Integer.parseInt(num));
		shareWeixinJson.setEndTime(endtime);
		shareWeixinJson.setBeginTime(starttime);
		shareWeixinJson.setSrcAppID(app_id);
		OkHttpSingleton okHttpSingleton=OkHttpSingleton.getOkHttpSingleton();
		OkHttpClient client=okHttpSingleton.getClient();
		StringParser parser=new StringParser();
		OkHttpRequest request=new OkHttpRequest(OkHttpRequest.PUT,URLs.URL_API_HOST+"/tnserver1/app/share/doorctrl",shareWeixinJson.getJson());
		Call call=client.newCall(request.getRequest());
		call.enqueue(new WRTCallback<JSONObject>(parser) {
			@Override
			public void onResponse(JSONObject response) {
				Log.e("AppLog", "weixinWebResponse:" + response);
				try {
					JSONObject jsonObjectData = response.getJSONObject("data");
					String sign = jsonObjectData.getString("sign");
					// This local uuid hides the one generated above. The link uses the server's
					// value.
					String uuid = jsonObjectData.getString("uuid");
					Log.e("AppLog", "sign:" + sign);
					String path;
					String language="";
					int la = language();

					// Code 1 picks "interim" and code 2 picks "traditional/interim". Codes 0 and 3
					// both fall to "english/interim".
					if (la==1) {
						language = "interim";
					} else if (la==2) {
						language = "traditional/interim";
					} else {
						language = "english/interim";
					}
					path = "http://share.example:8080/thirdShare/"+language+".jsp?" + "uuid="
							+ uuid + "&sign=" +sign;

					WXWebpageObject webpage = new WXWebpageObject();
					webpage.webpageUrl =path;
					WXMediaMessage msg = new WXMediaMessage(webpage);
					msg.title = name+getString(R.string.temporary_visitor);
					msg.description =getString(R.string.from)+starttime+"\n"+getString(R.string.to)+endtime;
					Bitmap thumb = BitmapFactory.decodeResource(getResources(),
							R.drawable.main_logo);
					msg.thumbData = Util.bmpToByteArray(thumb, true);

					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = buildTransaction("webpage");
					req.message = msg;
					req.scene =0;

					wxApi.sendReq(req);
					// The screen closes only after a message is sent. On a JSONException the error
					// is only logged and the screen stays open.
					finish();

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(IOException e) {
				// Failures only go to the base callback, so no message is shown here.
				super.onFailure(e);
			}
		});

	}

	/**
	 * Matches the suffix of the configured country code. "CN" gives 1, "TW" or "HK" gives 2, "UK"
	 * or "US" gives 3, and anything else gives 0.
	 */
	private int language() {
		Locale cnLocale = getResources().getConfiguration().locale;
		String country = cnLocale.getCountry();
		int language = 0;
		if (country.endsWith("CN")) {
			language = 1;
		} else if (country.endsWith("TW") || country.endsWith("HK")) {
			language = 2;
		} else if (country.endsWith("UK") || country.endsWith("US")) {
			language = 3;
		} else {
			language = 0;
		}
		return language;
	}

	private void regToWx() {
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		wxApi = WXAPIFactory.createWXAPI(this, APP_ID, true);
		wxApi.registerApp(APP_ID);
	}
	/**
	 * Returns true only when the end time is strictly after the start. Equal times, such as
	 * 10:00:00 for both, give a diff of 0 and are rejected with a toast. If either field fails to
	 * parse against the pattern, the method returns false after logging the stack trace.
	 */
	public boolean judgeTimeDiffer() {
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date d1 = df.parse(edt_startTime.getText().toString());
			Date d2 = df.parse(edt_endTime.getText().toString());
			long diff = d2.getTime() - d1.getTime();
			if (diff <= 0) {
				Toast.makeText(WeixinShareActivity.this,
						R.string.end_cannot_less_than_current, Toast.LENGTH_SHORT)
						.show();
				return false;
			} else {
				return true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Builds a transaction tag from the type followed by the current milliseconds, such as
	 * "webpage" plus the timestamp. A null type gives the milliseconds alone.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
}
