package com.lansato.sip.struct;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.Serializable;

/**
 * MSGID_MESSAGE_RECEIVED: int chatroomptr (the room wrtsipcreatechatroom gave), int msgstatus
 * (2 delivered, 3 failed, anything else a peer's message), string msg. Layout in README, "SIP link".
 */
public class Struct_wrt_instant_message implements Serializable {
	private int chatroomptr;
	private int msgstatus;
	private String msg;

	public static Struct_wrt_instant_message parse(byte[] datas) {
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(datas));
			Struct_wrt_instant_message s = new Struct_wrt_instant_message();
			s.chatroomptr = in.readInt();
			s.msgstatus = in.readInt();
			s.msg = in.readUTF();
			return s;
		} catch (IOException e) {
			return null;
		}
	}

	public int getChatroomptr() {
		return chatroomptr;
	}

	public int getMsgstatus() {
		return msgstatus;
	}

	public String getMsg() {
		return msg;
	}
}
