/*
 * Builds event payloads with DataOutputStream, writing big-endian 4-byte ints and writeUTF strings
 * (a 2-byte length, then modified UTF-8 bytes). Each Struct_ parse method must read the fields
 * back in the same order. Truncated payloads must give null rather than an exception or a
 * half-filled struct.
 */
package com.lansato.sip.struct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;

/** Each event struct decodes the payload the README's "SIP link" layout gives; a cut payload gives null. */
public class StructParseTest {

	/**
	 * Integers go out through writeInt; anything else is cast to String and written with writeUTF,
	 * so passing another type throws ClassCastException.
	 */
	private static byte[] payload(Object... fields) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (Object field : fields) {
			if (field instanceof Integer) {
				out.writeInt((Integer) field);
			} else {
				out.writeUTF((String) field);
			}
		}
		return bytes.toByteArray();
	}

	@Test
	public void regStateAndIncomingCall() throws IOException {
		Struct_reg_state state = Struct_reg_state.parse(payload("sip:talk.example:5060", 1));
		// Only the host is checked: "sip:talk.example:5060" split on ":" gives "talk.example" at
		// index 1.
		assertEquals("talk.example", state.getDomain().split(":")[1]);
		assertEquals(1, state.getRes());

		// Fields are written as call id, then user name, then display name.
		Struct_incoming_call_info call = Struct_incoming_call_info.parse(payload(7, "0755000201", "07550002010010100100401"));
		assertEquals(7, call.getCallId());
		assertEquals("0755000201", call.getDisplay_name_info().getUsername());
		assertEquals("07550002010010100100401", call.getDisplay_name_info().getDisplayName());
	}

	@Test
	public void instantMessageAndNotifyStatus() throws IOException {
		Struct_wrt_instant_message msg = Struct_wrt_instant_message.parse(payload(3, 2, "{\"cmd\":\"unlock\"}"));
		assertEquals(3, msg.getChatroomptr());
		assertEquals(2, msg.getMsgstatus());
		assertEquals("{\"cmd\":\"unlock\"}", msg.getMsg());

		Struct_wrt_sub_pub_notify_status notify = Struct_wrt_sub_pub_notify_status
				.parse(payload("W_MSG", 0, 2, "message+json", 14, "{\"msgid\":[12]}"));
		assertEquals("W_MSG", notify.getEventname());
		assertEquals(0, notify.getStatus());
		assertEquals(2, notify.getType());
		assertEquals("message+json", notify.getSubtype());
		assertEquals(14, notify.getContentsize());
		assertEquals("{\"msgid\":[12]}", notify.getContent());
	}

	@Test
	public void cutPayloadGivesNull() throws IOException {
		byte[] call = payload(7, "0755000201", "07550002010010100100401");
		// Dropping the last byte cuts the final string short.
		assertNull(Struct_incoming_call_info.parse(Arrays.copyOf(call, call.length - 1)));
		byte[] msg = payload(3, 0, "hello");
		// Six bytes hold the first int and only half of the second, so the struct cannot be
		// filled.
		assertNull(Struct_wrt_instant_message.parse(Arrays.copyOf(msg, 6)));
	}
}
