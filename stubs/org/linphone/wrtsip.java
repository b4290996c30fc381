/*
 * Stand-in for the vendor's native SIP engine (the JNI class org.linphone.wrtsip), a device-like host that is
 * not rebuilt here: it speaks no SIP and moves no media. It reads the commands CmdHelper sends to
 * CmdHelper.ENGINE_PORT and answers, for its own side only, with events to the app's UDPService on its EVENT_PORT
 * (layouts in README, "SIP link"). What comes from the far side (incoming calls, a peer answering, a peer's
 * message, W_MSG NOTIFY content, alarms) is not its to invent.
 */
package org.linphone;

import android.util.Log;

import com.lansato.sip.network.CmdHelper;
import com.lansato.sip.network.MsgID;
import com.lansato.sip.service.UDPService;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

public class wrtsip {

	private static DatagramSocket socket;
	private static final Map<Integer, String> rooms = new HashMap<Integer, String>();
	private static int lastCall;
	private static Object videoWindow;
	private static Object previewWindow;

	// the engine's own state, reported by GET_CALL_BASE_STATUS
	private static String domain = "";
	private static int call;
	private static boolean paused;
	private static boolean audio = true;
	private static boolean video = true;
	private static int camera = 1;

	/** Brings the engine up once: it listens for commands from then on. */
	public static synchronized void wrtsipinit() {
		if (socket != null) {
			return;
		}
		try {
			socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), CmdHelper.ENGINE_PORT));
		} catch (IOException e) {
			Log.e("wrtsip", "command port", e);
			return;
		}
		Thread engine = new Thread("wrtsip") {
			@Override
			public void run() {
				byte[] buffer = new byte[65536];
				while (true) {
					try {
						DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
						socket.receive(packet);
						DataInputStream in = new DataInputStream(
								new ByteArrayInputStream(packet.getData(), 0, packet.getLength()));
						int id = in.readInt();
						in.readInt();
						command(id, in);
					} catch (IOException e) {
						Log.e("wrtsip", "bad command", e);
					}
				}
			}
		};
		engine.setDaemon(true);
		engine.start();
	}

	private static synchronized void command(int id, DataInputStream in) throws IOException {
		switch (id) {
		case CmdHelper.ID_REGISTER:
			in.readUTF();
			in.readUTF();
			in.readUTF();
			domain = "sip:" + in.readUTF() + ":" + in.readInt();
			event(MsgID.MSGID_REGISTER_STATE, domain, 3);
			event(MsgID.MSGID_REGISTER_STATE, domain, 1);
			break;
		case CmdHelper.ID_SET_CLEAR_PROXY_SERVER_CMD:
			event(MsgID.MSGID_REGISTER_STATE, domain, 2);
			break;
		case CmdHelper.ID_CALL_CMD:
			in.readUTF();
			call = ++lastCall;
			paused = false;
			event(MsgID.MSGID_OUTGOING_CALL_INIT, call);
			event(MsgID.MSGID_OUTGOING_CALL_RINGING, call);
			break;
		case CmdHelper.ID_HOLDON_CMD:
			call = in.readInt();
			if (in.readInt() == 1) {
				event(MsgID.MSGID_OPEN_VIDEO_WINDOW);
			}
			break;
		case CmdHelper.ID_HANGUP_CMD:
			int ended = in.readInt();
			if (ended == call) {
				call = 0;
			}
			event(MsgID.MSGID_CALL_END, ended);
			break;
		case CmdHelper.ID_PAUSE_CALL_CMD:
		case CmdHelper.ID_RESUME_CALL_CMD:
			paused = id == CmdHelper.ID_PAUSE_CALL_CMD;
			break;
		case CmdHelper.ID_SEND_MESSAGE_CMD:
			int room = in.readInt();
			in.readInt();
			event(MsgID.MSGID_MESSAGE_RECEIVED, room, 2, in.readUTF());
			break;
		case CmdHelper.ID_SET_SUBSCRIBER_EVENT:
			in.readUTF();
			String eventname = in.readUTF();
			in.readUTF();
			event(MsgID.MSGID_SUB_PUB_NOTIFY_STATUS, eventname, 0, 0, in.readUTF(), 0, "");
			break;
		case CmdHelper.ID_GET_CALL_BASE_STATUS:
			String status = (call == 0 ? "no call" : "call " + call + (paused ? " paused" : " running"))
					+ "<br>audio " + (audio ? "on" : "off") + ", video "
					+ (video ? "on" : "off") + ", camera " + camera;
			event(MsgID.MSGID_CALL_STATUS, (Object) status.getBytes("gb2312"));
			break;
		case CmdHelper.ID_SET_VIDEO_DEVICE_CMD:
			camera = in.readInt();
			break;
		case CmdHelper.ID_SET_AUDIO_ENABLE_CMD:
		case CmdHelper.ID_SET_AUDIO_DISABLE_CMD:
			audio = id == CmdHelper.ID_SET_AUDIO_ENABLE_CMD;
			break;
		case CmdHelper.ID_SET_VIDEO_ENABLE_CMD:
		case CmdHelper.ID_SET_VIDEO_DISABLE_CMD:
			video = id == CmdHelper.ID_SET_VIDEO_ENABLE_CMD;
			break;
		case CmdHelper.ID_SET_PROCESS_ALARM:
			Log.i("wrtsip", "process alarm " + in.readInt());
			break;
		default:
			// display name, unlock, calibration, friends: the engine itself answers none of them
			break;
		}
	}

	private static void event(int id, Object... fields) throws IOException {
		byte[] bytes = CmdHelper.frame(id, fields);
		socket.send(new DatagramPacket(bytes, bytes.length, InetAddress.getLoopbackAddress(), UDPService.EVENT_PORT));
	}

	/** Opens (or finds) the chat room with a peer uri such as "sip:user@host:port"; its id tags the room's messages. */
	public static synchronized long wrtsipcreatechatroom(String uri) {
		for (Map.Entry<Integer, String> room : rooms.entrySet()) {
			if (room.getValue().equals(uri)) {
				return room.getKey();
			}
		}
		rooms.put(rooms.size() + 1, uri);
		return rooms.size();
	}

	/** The peer uri of a chat room, or null for a room the engine never opened. */
	public static synchronized String wrtsipchatroomuri(int room) {
		return rooms.get(room);
	}

	public static synchronized void wrtsipvideowindowid(Object window) {
		videoWindow = window;
	}

	public static synchronized void wrtsippreviewwindowid(Object window) {
		previewWindow = window;
	}
}
