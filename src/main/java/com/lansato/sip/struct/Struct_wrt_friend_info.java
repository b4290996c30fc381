package com.lansato.sip.struct;

import java.io.Serializable;

/**
 * A friend request (extra "firend_data" of QuestFriend): the asker's display name, user name and
 * domain, and the answer status (1 accept, 11 reject).
 */
public class Struct_wrt_friend_info implements Serializable {
	private String displayname;
	private String username;
	private String domain;
	private int status;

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
