package com.lansato.sip.struct;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.Serializable;

/**
 * MSGID_REGISTER_STATE: string domain ("sip:<ip>:<port>"), int res (0 failed, 1 registered,
 * 2 unregistered, 3 registering). Layout in README, "SIP link".
 */
public class Struct_reg_state implements Serializable {
	private String domain;
	private int res;

	public static Struct_reg_state parse(byte[] datas) {
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(datas));
			Struct_reg_state s = new Struct_reg_state();
			s.domain = in.readUTF();
			s.res = in.readInt();
			return s;
		} catch (IOException e) {
			return null;
		}
	}

	public String getDomain() {
		return domain;
	}

	public int getRes() {
		return res;
	}
}
