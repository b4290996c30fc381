package com.lansato.sip;

import com.lansato.sip.network.CmdHelper;

import org.linphone.wrtsip;

/**
 * Registers the account with the SIP engine; the engine answers with MSGID_REGISTER_STATE.
 */
public class InitSIP {

	public static void register(String username, String password, String displayName, String domain, int port,
			String proxy, int transport) {
		wrtsip.wrtsipinit();
		CmdHelper.getInstance().send(CmdHelper.ID_REGISTER, username, password, displayName, domain, port, proxy,
				transport);
	}
}
