/*
 * Collects a subscribe/publish event from setters called in any order, then getBytes serialises
 * whatever is set at that moment. The order is fixed: four strings, then expires and contentsize
 * as big-endian four-byte ints, then content. Unset ints go out as 0.
 */
package com.lansato.sip.struct;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * SET_SUBSCRIBER_EVENT payload: string presentity, eventname, type, subtype, int expires,
 * int contentsize, string content. Layout in README, "SIP link".
 */
public class Struct_wrt_sub_pub_event_info {
	private String presentity;
	private String eventname;
	private String type;
	private String subtype;
	private int expires;
	private int contentsize;
	private String content;

	public void setPresentity(String presentity) {
		this.presentity = presentity;
	}

	public void setEventname(String eventname) {
		this.eventname = eventname;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setSubtype(String subtype) {
		this.subtype = subtype;
	}

	public void setExpires(int expires) {
		this.expires = expires;
	}

	public void setContentsize(int contentsize) {
		this.contentsize = contentsize;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public byte[] getBytes() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			// writeUTF cannot take null, so a null field is written as an empty string.
			out.writeUTF(presentity == null ? "" : presentity);
			out.writeUTF(eventname == null ? "" : eventname);
			out.writeUTF(type == null ? "" : type);
			out.writeUTF(subtype == null ? "" : subtype);
			out.writeInt(expires);
			// contentsize is written as given and is not computed from content, so the caller has
			// to keep the two consistent.
			out.writeInt(contentsize);
			out.writeUTF(content == null ? "" : content);
		} catch (IOException e) {
			// writeUTF fails when a string encodes to more than 65535 bytes; that IOException
			// surfaces here as IllegalStateException.
			throw new IllegalStateException(e);
		}
		return bytes.toByteArray();
	}
}
