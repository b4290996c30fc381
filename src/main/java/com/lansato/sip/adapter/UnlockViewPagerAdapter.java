/*
 * Shows pages of unlock keys and sends an unlock command to the device tied to a tapped key. Each
 * page view from imgList holds three key images, and instantiateItem attaches the page and wires
 * each key to a host index. unlock builds a SIP address for that host from the stored server and
 * port, records its name, opens a chat room through wrtsip and sends a JSON unlock command over it
 * via sendMsg.
 */
package com.lansato.sip.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lansato.sip.R;
import com.lansato.sip.config.CloudConfig;
import com.lansato.sip.json.GetHostListReponseJson;
import com.lansato.sip.network.CmdHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.wrtsip;

public class UnlockViewPagerAdapter extends PagerAdapter {

	private List<View> imgList;
	private String mData;
	private ArrayList<GetHostListReponseJson.Host> hosts;
	private Activity activity;

	public UnlockViewPagerAdapter(Activity activity, List<View> imgList, ArrayList<GetHostListReponseJson.Host> hosts) {
		this.imgList = imgList;
		this.hosts = hosts;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return imgList.size();
	}

	private int mChildCount = 0;

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		Log.e("pagerdebug4", "position:" + position);
		Log.e("pagerdebug4", "imgList.size():" + imgList.size());
		// Pages are picked by position modulo the list size, and a View can have only one parent,
		// so a page still attached elsewhere is detached before it is added here.
		if (imgList.get(position % imgList.size()).getParent() == null) {
			container.addView(imgList.get(position % imgList.size()));
		} else {
			((ViewGroup) imgList.get(position % imgList.size()).getParent()).removeView(imgList.get(position % imgList.size()));
			container.addView(imgList.get(position % imgList.size()));
		}
		int[] imageIds = { R.id.img_keyOne, R.id.img_keyTwo, R.id.img_keyThree };
		View view = imgList.get(position % imgList.size());
		view.setClickable(true);
		ImageView img1 = (ImageView) view.findViewById(imageIds[0]);
		ImageView img2 = (ImageView) view.findViewById(imageIds[1]);
		ImageView img3 = (ImageView) view.findViewById(imageIds[2]);
		Log.e("unlockdebug", "position:" + position);
		// Each page holds three keys, mapped to consecutive hosts
		img1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Page p maps its keys to hosts 3p, 3p+1 and 3p+2, so on page 2 they are hosts 6,
				// 7 and 8. The index uses the raw position rather than the modulo, so it must stay
				// below hosts.size().
				unlock(position * 3);
			}
		});
		img2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				unlock(position * 3 + 1);
			}
		});
		img3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				unlock(position * 3 + 2);
			}
		});
		return imgList.get(position % imgList.size());
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// With an empty list the modulo would divide by zero, so nothing is removed.
		if (imgList.size()!=0) {
			container.removeView(imgList.get(position % imgList.size()));
		}
	}

	public void unlock(int position) {
		JSONObject object = new JSONObject();
		try {
			object.put("cmd", "unlock");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("unlockdebug", "position1:" + position);
		String sip_server = CloudConfig.getCloudConfig().getString(activity, "key_smarthome_server");
		int sip_port = CloudConfig.getCloudConfig().getInt(activity, "key_smarthome_port");

		// The address takes the form sip:deviceCode@server:port, with the server and port read
		// from CloudConfig for this activity.
		String name = "sip:" + hosts.get(position).getDeviceCode() + "@" + sip_server + ":" + sip_port;
		Log.e("unlockdebug", "getDeviceCode:" + hosts.get(position).getDeviceCode());
		Log.e("unlockdebug", "getDeviceCode:" + hosts.get(position).getDeviceName());
		// The device name is saved under unlockDeviceName before the message goes out.
		CloudConfig.getCloudConfig().putString(activity, "unlockDeviceName", hosts.get(position).getDeviceName());
		int chattingWindow = (int) wrtsip.wrtsipcreatechatroom(name);
		sendMsg(object.toString(), chattingWindow);
	}

	private void sendMsg(String cmd, int chattingWindow) {
		Random rnd = new Random();
		// Each command gets a fresh random int id from a new Random.
		int id = rnd.nextInt();
		CmdHelper.SEND_MESSAGE_CMD(CmdHelper.getInstance(), chattingWindow, id, cmd, null);
	}

}
