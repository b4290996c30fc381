/*
 * Polls an XML-RPC message service for the configured user, parses each returned entry into
 * destinations and messages, and saves them to that user's msgs table. It acknowledges each entry
 * that it parsed. Each call to run is one poll. The static insert method writes one destination
 * inside a transaction, then broadcasts pushMsg so XmlService shows a notification.
 */
package com.lansato.sip.xml.push;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lansato.sip.config.CloudConfig;
import com.lansato.sip.sql.DatabaseHelper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TimerTask;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.xmlrpc.XmlRpcClient;
import org.apache.xmlrpc.XmlRpcException;
import org.xml.sax.SAXException;

public class updateMessageTask extends TimerTask {

	private Context context;

	public updateMessageTask(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		Log.e("", "接收信息");
		String id = CloudConfig.getCloudConfig().getString(context, "key_username");
		String ip = CloudConfig.getCloudConfig().getString(context, "key_smarthome_server");

		// Both the user name and the server host are needed; if either setting is missing, the
		// poll does nothing.
		if (id != null && ip != null) {
			try {
				/****** 接口调用 ******/
				URL url = new URL("http://" + ip + ":2154/RpcService/message");

				XmlRpcClient client = new XmlRpcClient(url);
				Vector<String> vector = new Vector<String>();
				vector.add(id);
				// GetMessage takes the user id as its only parameter and returns a vector of
				// strings, each of which is handed to DomServer.parseXML.
				Vector<String> uris = (Vector<String>) client.execute("messageService.GetMessage", vector);
				for (int i = 0; i < uris.size(); i++) {
					Log.e("url:", uris.get(i));
					// An entry equal to no ends the whole poll, so later entries in the same reply
					// are not processed.
					if (uris.get(i).equals("no"))
						return;
					// 解析
					DomServer domServer = new DomServer();
					// Failures are caught per entry, so one bad entry skips its own
					// acknowledgement and the loop moves on.
					try {
						ArrayList<Destination> destinations = domServer.parseXML(uris.get(i));
						Iterator<Destination> it = destinations.iterator();
						while (it.hasNext()) {
							Destination destination = it.next();
							insertMessage2SQL(context, destination);
						}

						// ReceiveSuccess runs only after every destination of the entry was passed
						// to insertMessage2SQL; its parameters are a one-element array holding the
						// entry, then the user id.
						Vector<Object> vector2 = new Vector<Object>();
						String[] strings = { uris.get(i) };
						vector2.add(strings);
						// 调用接口确认收到信息
						vector2.add(id);
						String result = (String) client.execute("messageService.ReceiveSuccess", vector2);
						Log.e("结果:", result);
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (XmlRpcException e) {
						e.printStackTrace();
					}

				}

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (XmlRpcException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	// 保存数据-----------------------------存数据库
	public static void insertMessage2SQL(Context context, Destination destination) {
		Log.e("", "更新信息数据库");
		String account = CloudConfig.getCloudConfig().getString(context, "key_username");    //用户名
		if (account != null) {
			// The account selects the per-user DatabaseHelper; with no account, nothing is written
			// and no broadcast is sent.
			DatabaseHelper mDbHelper = DatabaseHelper.getInstance(context, account);
			SQLiteDatabase db = mDbHelper.getWritableDatabase();
			db.beginTransaction();
			try {
				ContentValues values = new ContentValues();
				Iterator<Message> it = destination.getMessages().iterator();
				while (it.hasNext()) {
					Message message = it.next();

					// msg_date is put for every message, so values is never empty at the size
					// check; content that is not text, picture or video is still inserted with
					// only its date.
					values.put("msg_date", message.getTime());
					
					Object o = message.getContent();
					if (o instanceof Text) {
						Text text = (Text) o;
						values.put("msg_name", message.getType());
						values.put("msg_type", message.getType());
						values.put("msg_media_type", "text");
						values.put("msg_desc", text.getDesc());
						values.put("msg_href", text.getHref());
						values.put("msg_content", text.getDescribe());
						values.put("msg_Read", 0);
						values.put("msg_sesstionType", 0);   //标记为未读
						
					}
					else if (o instanceof Picture) {
						Picture pic =(Picture) o;
						values.put("msg_name", message.getType());
						values.put("msg_type", message.getType());
						values.put("msg_src", pic.getSrc());
						values.put("msg_media_type", "picture");
						values.put("msg_desc", pic.getDesc());
						values.put("msg_href", pic.getHref());
						values.put("msg_content", pic.getDescribe());
						values.put("msg_Read", 0);
						values.put("msg_sesstionType", 0);  //标记为未读
						
					}
					else if (o instanceof Video) {
						Video video = (Video) o;
						values.put("msg_name", message.getType());
						values.put("msg_type", message.getType());
						values.put("msg_src", video.getSrc());
						values.put("msg_media_type", "video");
						values.put("msg_desc", video.getDesc());
						values.put("msg_href", video.getHref());
						values.put("msg_content", video.getDescribe());
						values.put("msg_Read", 0);
						values.put("msg_sesstionType", 0);  //标记为未读
						
					}

					if (values.size() > 0) {
						Log.e("", values.size() + "个属性");
						mDbHelper.insert("msgs", null, values);
					}
					// One ContentValues is reused, so without clearing, msg_src from a picture or
					// video would carry over into a following text message.
					values.clear();

				}
				// The broadcast goes out even for a destination with no messages; an exception
				// skips both marking success and the broadcast, and the transaction then ends in
				// finally.
				db.setTransactionSuccessful();
				// 通知显示
				context.sendBroadcast(new Intent("com.lansato.sip.action.pushMsg"));
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.endTransaction();
				}
			}
		}
	}
}
