/*
 * Decodes the incoming-call message body into a call id followed by the caller's username and
 * display name. DataInputStream reads them in that order: a big-endian four-byte int, then two
 * strings, each a two-byte length followed by modified UTF-8. Only parse sets the fields; the
 * getters just read them.
 */
package com.lansato.sip.struct;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.Serializable;

/**
 * MSGID_INCOMING_CALL: int callId, string username, string displayName (the caller's number).
 * Layout in README, "SIP link".
 */
public class Struct_incoming_call_info implements Serializable {
	private int callId;
	private Display_name_info display_name_info;

	/**
	 * Groups the caller's two strings; only parse fills them, so a parsed object always has both
	 * set.
	 */
	public static class Display_name_info implements Serializable {
		private String username;
		private String displayName;

		public String getUsername() {
			return username;
		}

		public String getDisplayName() {
			return displayName;
		}
	}

	public static Struct_incoming_call_info parse(byte[] datas) {
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(datas));
			Struct_incoming_call_info s = new Struct_incoming_call_info();
			s.callId = in.readInt();
			s.display_name_info = new Display_name_info();
			s.display_name_info.username = in.readUTF();
			s.display_name_info.displayName = in.readUTF();
			return s;
		} catch (IOException e) {
			// A body shorter than the layout, or a string with malformed encoding, ends here and
			// gives null, so callers must check the result.
			return null;
		}
	}

	public int getCallId() {
		return callId;
	}

	public Display_name_info getDisplay_name_info() {
		return display_name_info;
	}
}
