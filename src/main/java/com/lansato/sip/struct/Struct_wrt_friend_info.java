package com.lansato.sip.struct;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.Serializable;

/**
 * MSGID_FRIEND_STATE_CHANAGE, a friend request (extra "firend_data" of QuestFriend): string displayname,
 * string username, string domain, int status (the answer: 1 accept, 11 reject). Layout in README, "SIP link".
 */
public class Struct_wrt_friend_info implements Serializable {
	private String displayname;
	private String username;
	private String domain;
	private int status;

	public static Struct_wrt_friend_info parse(byte[] datas) {
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(datas));
			Struct_wrt_friend_info s = new Struct_wrt_friend_info();
			s.displayname = in.readUTF();
			s.username = in.readUTF();
			s.domain = in.readUTF();
			s.status = in.readInt();
			return s;
		} catch (IOException e) {
			return null;
		}
	}

	public String getDisplayname() {
		return displayname;
	}

	public String getUsername() {
		return username;
	}

	public String getDomain() {
		return domain;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
