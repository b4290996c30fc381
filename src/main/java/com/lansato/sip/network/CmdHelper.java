/*
 * Encodes commands for the SIP engine and sends each one as a single UDP datagram from a
 * background worker. frame builds the bytes on the caller's thread. send then queues them on a
 * single-thread executor, which opens one DatagramSocket on first use and reuses it, so commands
 * leave in the order send was called. Each static wrapper fixes one command id and the order of
 * its fields. The constructor is private, so getInstance is the only way to reach the shared
 * executor and socket.
 */
package com.lansato.sip.network;

import android.util.Log;

import com.lansato.sip.struct.Struct_wrt_holdon;
import com.lansato.sip.struct.Struct_wrt_sub_pub_event_info;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends commands to the SIP engine: one UDP datagram each to ENGINE_PORT on the loopback,
 * 4-byte big-endian id, 4-byte length, payload (README, "SIP link"). The engine answers with
 * events to UDPService.
 */
public class CmdHelper {

	/**
	 * send() addresses every datagram to this port on the loopback address.
	 */
	public static final int ENGINE_PORT = 15060;

	/**
	 * Written as the first int of each frame. Each static wrapper below sends exactly one of these
	 * ids, so changing a value changes what the engine receives.
	 */
	public static final int ID_REGISTER = 100;
	public static final int ID_CALL_CMD = 101;
	public static final int ID_HANGUP_CMD = 102;
	public static final int ID_HOLDON_CMD = 103;
	public static final int ID_PAUSE_CALL_CMD = 104;
	public static final int ID_RESUME_CALL_CMD = 105;
	public static final int ID_UNLOCK_CMD = 106;
	public static final int ID_GET_CALL_BASE_STATUS = 107;
	public static final int ID_SET_VIDEO_DEVICE_CMD = 108;
	public static final int ID_SET_VIDEO_ENABLE_CMD = 109;
	public static final int ID_SET_VIDEO_DISABLE_CMD = 110;
	public static final int ID_SET_AUDIO_ENABLE_CMD = 111;
	public static final int ID_SET_AUDIO_DISABLE_CMD = 112;
	public static final int ID_SET_START_EC_CALIBRATION = 113;
	public static final int ID_SET_DISPLAY_NAME_CMD = 114;
	public static final int ID_SET_CLEAR_PROXY_SERVER_CMD = 115;
	public static final int ID_SET_SUBSCRIBER_EVENT = 116;
	public static final int ID_SEND_MESSAGE_CMD = 117;
	public static final int ID_SET_PROCESS_ALARM = 118;
	public static final int ID_SET_ADD_FRIEND_CMD = 119;
	public static final int ID_SET_DEL_FRIEND_CMD = 120;

	/**
	 * Created lazily by getInstance while it holds the class lock.
	 */
	private static CmdHelper instance;

	// Android allows no network use on the main thread: one worker sends, in order
	private final ExecutorService sender = Executors.newSingleThreadExecutor();
	/**
	 * Opened on the first send and only ever used from the sender thread, so it needs no locking.
	 */
	private DatagramSocket socket;

	private CmdHelper() {
	}

	/**
	 * Synchronized so that two first callers cannot each create an instance with its own executor
	 * and socket.
	 */
	public static synchronized CmdHelper getInstance() {
		if (instance == null) {
			instance = new CmdHelper();
		}
		return instance;
	}

	/** One datagram: id, payload length, payload (ints big-endian, strings as DataOutputStream.writeUTF, byte[] as is). */
	public static byte[] frame(int id, Object... fields) {
		// The payload is buffered on its own because its length must be written ahead of it.
		ByteArrayOutputStream payload = new ByteArrayOutputStream();
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		try {
			DataOutputStream out = new DataOutputStream(payload);
			for (Object field : fields) {
				// Only Integer, byte[] and String work here. Any other non-null type reaches the
				// String cast and throws ClassCastException.
				if (field instanceof Integer) {
					out.writeInt((Integer) field);
				} else if (field instanceof byte[]) {
					// Raw bytes carry no length of their own; only the frame's length field covers
					// them.
					out.write((byte[]) field);
				} else {
					// A null string is written as the empty string, which is the two bytes 00 00.
					out.writeUTF(field == null ? "" : (String) field);
				}
			}
			DataOutputStream f = new DataOutputStream(frame);
			f.writeInt(id);
			f.writeInt(payload.size());
			payload.writeTo(f);
		} catch (IOException e) {
			// Only in-memory streams are written here. writeUTF still throws
			// UTFDataFormatException for a string over 65535 encoded bytes, and that surfaces here
			// as IllegalStateException on the caller's thread.
			throw new IllegalStateException(e);
		}
		return frame.toByteArray();
	}

	public void send(int id, Object... fields) {
		// Encoding happens before queueing, so encoding errors reach the caller and the worker
		// never reads the caller's arguments later.
		final byte[] bytes = frame(id, fields);
		sender.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// If creating the socket fails, it stays null and the next queued command
					// tries again.
					if (socket == null) {
						socket = new DatagramSocket();
					}
					socket.send(new DatagramPacket(bytes, bytes.length, InetAddress.getLoopbackAddress(), ENGINE_PORT));
				} catch (IOException e) {
					// The failed command is dropped after logging; it is not retried and the
					// caller is not told.
					Log.e("CmdHelper", "send failed", e);
				}
			}
		});
	}

	public static void CALL_CMD(CmdHelper h, String number) {
		h.send(ID_CALL_CMD, number);
	}

	public static void HANGUP_CMD(CmdHelper h, int callId) {
		h.send(ID_HANGUP_CMD, callId);
	}

	public static void HOLDON_CMD(CmdHelper h, Struct_wrt_holdon holdon) {
		// The struct's bytes are sent raw, with no length prefix of their own.
		h.send(ID_HOLDON_CMD, holdon.getBytes());
	}

	public static void PAUSE_CALL_CMD(CmdHelper h, int callId) {
		h.send(ID_PAUSE_CALL_CMD, callId);
	}

	public static void RESUME_CALL_CMD(CmdHelper h, int callId) {
		h.send(ID_RESUME_CALL_CMD, callId);
	}

	public static void UNLOCK_CMD(CmdHelper h, int callId) {
		h.send(ID_UNLOCK_CMD, callId);
	}

	public static void GET_CALL_BASE_STATUS(CmdHelper h) {
		h.send(ID_GET_CALL_BASE_STATUS);
	}

	public static void SET_VIDEO_DEVICE_CMD(CmdHelper h, int cameraId) {
		h.send(ID_SET_VIDEO_DEVICE_CMD, cameraId);
	}

	public static void SET_VIDEO_ENABLE_CMD(CmdHelper h) {
		h.send(ID_SET_VIDEO_ENABLE_CMD);
	}

	public static void SET_VIDEO_DISABLE_CMD(CmdHelper h) {
		h.send(ID_SET_VIDEO_DISABLE_CMD);
	}

	public static void SET_AUDIO_ENABLE_CMD(CmdHelper h) {
		h.send(ID_SET_AUDIO_ENABLE_CMD);
	}

	public static void SET_AUDIO_DISABLE_CMD(CmdHelper h) {
		h.send(ID_SET_AUDIO_DISABLE_CMD);
	}

	public static void SET_START_EC_CALIBRATION(CmdHelper h) {
		h.send(ID_SET_START_EC_CALIBRATION);
	}

	public static void SET_DISPLAY_NAME_CMD(CmdHelper h, String displayName, String username) {
		h.send(ID_SET_DISPLAY_NAME_CMD, displayName, username);
	}

	public static void SET_CLEAR_PROXY_SERVER_CMD(CmdHelper h) {
		h.send(ID_SET_CLEAR_PROXY_SERVER_CMD);
	}

	public static void SET_SUBSCRIBER_EVENT(CmdHelper h, Struct_wrt_sub_pub_event_info info) {
		h.send(ID_SET_SUBSCRIBER_EVENT, info.getBytes());
	}

	/**
	 * Field order on the wire: windowId, msgId, then msg and subject as UTF strings.
	 */
	public static void SEND_MESSAGE_CMD(CmdHelper h, int windowId, int msgId, String msg, String subject) {
		h.send(ID_SEND_MESSAGE_CMD, windowId, msgId, msg, subject);
	}

	public static void SET_PROCESS_ALARM(CmdHelper h, int operation) {
		h.send(ID_SET_PROCESS_ALARM, operation);
	}

	/**
	 * Three UTF strings, then status as a 4-byte int. SET_DEL_FRIEND_CMD below uses the same
	 * layout.
	 */
	public static void SET_ADD_FRIEND_CMD(CmdHelper h, String displayname, String username, String domain, int status) {
		h.send(ID_SET_ADD_FRIEND_CMD, displayname, username, domain, status);
	}

	public static void SET_DEL_FRIEND_CMD(CmdHelper h, String displayname, String username, String domain, int status) {
		h.send(ID_SET_DEL_FRIEND_CMD, displayname, username, domain, status);
	}
}
