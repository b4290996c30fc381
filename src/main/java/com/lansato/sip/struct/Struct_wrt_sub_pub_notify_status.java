package com.lansato.sip.struct;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * MSGID_SUB_PUB_NOTIFY_STATUS: string eventname, int status (0 ok), int type (-1 subscription failed,
 * 0 subscription accepted, 2 NOTIFY with content), string subtype, int contentsize, string content.
 * Layout in README, "SIP link".
 */
public class Struct_wrt_sub_pub_notify_status {
	private String eventname;
	private int status;
	private int type;
	private String subtype;
	private int contentsize;
	private String content;

	public static Struct_wrt_sub_pub_notify_status parse(byte[] datas) {
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(datas));
			Struct_wrt_sub_pub_notify_status s = new Struct_wrt_sub_pub_notify_status();
			s.eventname = in.readUTF();
			s.status = in.readInt();
			s.type = in.readInt();
			s.subtype = in.readUTF();
			s.contentsize = in.readInt();
			s.content = in.readUTF();
			return s;
		} catch (IOException e) {
			return null;
		}
	}

	public String getEventname() {
		return eventname;
	}

	public int getStatus() {
		return status;
	}

	public int getType() {
		return type;
	}

	public String getSubtype() {
		return subtype;
	}

	public int getContentsize() {
		return contentsize;
	}

	public String getContent() {
		return content;
	}
}
