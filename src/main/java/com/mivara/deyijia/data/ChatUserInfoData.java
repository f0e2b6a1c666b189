package com.mivara.deyijia.data;

import java.io.Serializable;

/**
 * One side of a chat, as the chat/msglist answer lists it in uinfo.
 */
public class ChatUserInfoData implements Serializable {

	private static final long serialVersionUID = -2803141752290377117L;
	private String uid;
	private String roleid;
	private String username;
	private String avatar_url;

	public String getUid() {
		return uid;
	}

	public String getRoleid() {
		return roleid;
	}

	public String getUsername() {
		return username;
	}

	public String getAvatar_url() {
		return avatar_url;
	}
}
