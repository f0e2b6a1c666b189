/*
 * Holds the signed-in user as the server returns it: identity and role, mobile, the WeChat link,
 * the order, design and deploy progress, the wallet money, and counts of streams and praises.
 * Every field is a public string named after the server's key, except timeTag, a long that the
 * caller sets with setTimeTag.
 */
package com.mivara.deyijia.data;

import java.io.Serializable;

/**
 * The signed-in user as the server reads it back: names, progress of the orders and the wallet.
 */
public class UserData implements Serializable {
	private static final long serialVersionUID = 1L;
	public String uid;
	public String roleid;
	public String username;
	public String mobile;
	public String avatar_url;
	/**
	 * Kept as the server's string, so any code that adds or compares amounts must parse it first.
	 */
	public String money;
	public String payhash;
	public String union_id;
	public String usergroup_id;
	public String weixin_nickname;
	public String order_progress;
	public String design_progress;
	public String design_progress_id;
	public String deploy_progress;
	public String is_ask_user;
	public String stream_nums;
	public String praise_nums;
	public long timeTag;

	public String getAvatar_url() {
		return avatar_url;
	}

	public String getDeploy_progress() {
		return deploy_progress;
	}

	public String getDesign_progress() {
		return design_progress;
	}

	public String getDesign_progress_id() {
		return design_progress_id;
	}

	public String getMobile() {
		return mobile;
	}

	public String getMoney() {
		return money;
	}

	public String getOrder_progress() {
		return order_progress;
	}

	public String getPayhash() {
		return payhash;
	}

	public String getRoleid() {
		return roleid;
	}

	public long getTimeTag() {
		return timeTag;
	}

	public String getUid() {
		return uid;
	}

	public String getUnion_id() {
		return union_id;
	}

	public String getUsergroup_id() {
		return usergroup_id;
	}

	public String getUsername() {
		return username;
	}

	public String getWeixin_nickname() {
		return weixin_nickname;
	}

	public void setTimeTag(long timeTag) {
		this.timeTag = timeTag;
	}
}
