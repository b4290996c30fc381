package com.lansato.sip.network;

/**
 * One event from the SIP engine: its MsgID and its payload.
 */
public class Protocol {
	private final int id;
	private final byte[] datas;

	public Protocol(int id, byte[] datas) {
		this.id = id;
		this.datas = datas;
	}

	public boolean compare(int msgId) {
		return id == msgId;
	}

	public byte[] getDatas() {
		return datas;
	}
}
