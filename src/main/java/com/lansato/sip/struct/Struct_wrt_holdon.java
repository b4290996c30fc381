/*
 * Builds the answer-call command body: the call id and the video flag, each a big-endian four-byte
 * int, so the result is always eight bytes.
 */
package com.lansato.sip.struct;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * HOLDON_CMD payload: int callId, int video (0 answer with audio only, 1 with video).
 */
public class Struct_wrt_holdon {
	private final int callId;
	private final int video;

	public Struct_wrt_holdon(int callId, int video) {
		this.callId = callId;
		this.video = video;
	}

	public byte[] getBytes() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			out.writeInt(callId);
			out.writeInt(video);
		} catch (IOException e) {
			// Writes into a ByteArrayOutputStream do not throw, so the checked exception is
			// wrapped instead of declared.
			throw new IllegalStateException(e);
		}
		return bytes.toByteArray();
	}
}
