/*
 * Constants for the first int of each event datagram, which UDPService reads and wraps into a
 * Protocol. Handlers tell events apart by passing these values to Protocol.compare. The ids run
 * from 1 to 25 with no gaps and share no values with CmdHelper's command ids, which start at 100.
 */
package com.lansato.sip.network;

/**
 * Ids of the events the SIP engine sends to UDPService (README, "SIP link").
 */
public class MsgID {
	/**
	 * Each value must equal the id the engine writes, because Protocol.compare tests plain int
	 * equality.
	 */
	public static final int MSGID_INCOMING_CALL = 1;
	public static final int MSGID_OUTGOING_CALL_INIT = 2;
	public static final int MSGID_CALL_END = 3;
	public static final int MSGID_CALL_RESUMING = 4;
	public static final int MSGID_CALL_MEDIA_RUNNING = 5;
	public static final int MSGID_CALL_PAUSE = 6;
	public static final int MSGID_CALL_PAUSE_BY_REMOTE = 7;
	public static final int MSGID_CALL_OUTGOING_RING = 8;
	public static final int MSGID_CALL_OUTGOING_EARLY_MEDIA = 9;
	public static final int MSGID_CALL_ERROR = 10;
	public static final int MSGID_OUTGOING_CALL_RINGING = 11;
	public static final int MSGID_OUTGOING_CALL_PROGRESS = 12;
	public static final int MSGID_OUTGOING_CALL_ANSWERED = 13;
	public static final int MSGID_DISPLAY_STATUS = 14;
	public static final int MSGID_CALL_INFO_RECEIVED = 15;
	public static final int MSGID_MESSAGE_RECEIVED = 16;
	public static final int MSGID_OPEN_VIDEO_WINDOW = 17;
	public static final int MSGID_CLOSE_VIDEO_WINDOW = 18;
	public static final int MSGID_REGISTER_STATE = 19;
	public static final int MSGID_CALL_STATUS = 20;
	public static final int MSGID_TRANSLATE_STATUS = 21;
	public static final int MSGID_FRIEND_STATE_CHANAGE = 22;
	public static final int MSGID_ALARM_RECEIVED = 23;
	public static final int MSGID_DELAYMS_RECEIVED = 24;
	public static final int MSGID_SUB_PUB_NOTIFY_STATUS = 25;
}
