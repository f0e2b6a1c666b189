/*
 * Holds one conversation between two parties labeled a and b, with the last message, the sender's
 * details and a time tag. The data list and total_nums let the same class carry a page of
 * conversations. Only some fields have setters, and the rest are readable here but not writable.
 */
package com.mivara.deyijia.data;

import java.util.ArrayList;

public class ChatData {
	private String is_deleted;
	private String avatar_url_a;
	private String avatar_url_b;
	private String roleid_a;
	private String roleid_b;
	private String id;
	private String status;
	private String last_message;
	private String uid_a;
	private String uid_b;
	private String username_a;
	private String username_b;
	private String update_time;

	private String sender_uid;
	private String sender_roleid;
	private int total_nums;
	private String sender_username;
	private String sender_avatar_url;
	private String signed_order;
	private String newchatmsg;
	private long timeTag;
	public ArrayList<ChatData> data;
	
	/**
	 * Compares only ids, so two records with the same id count as one conversation, e.g. for list
	 * contains or indexOf. The argument must be a ChatData, or the cast throws ClassCastException,
	 * and this object's id must be non-null, or the call throws NullPointerException.
	 */
	@Override
	public boolean equals(Object o) {
		ChatData chatData = (ChatData)o;
		return id.equals(chatData.getId());
	}
	
	public ArrayList<ChatData> getData() {
		return data;
	}

	public String getId() {
		return id;
	}

	public String getIs_deleted() {
		return is_deleted;
	}

	

	public String getLast_message() {
		return last_message;
	}

	public String getNewchatmsg() {
		return newchatmsg;
	}

	public String getSender_avatar_url() {
		return sender_avatar_url;
	}

	public String getSender_roleid() {
		return sender_roleid;
	}

	public String getSender_uid() {
		return sender_uid;
	}

	public String getSender_username() {
		return sender_username;
	}

	public String getStatus() {
		return status;
	}

	public long getTimeTag() {
		return timeTag;
	}

	public int getTotal_nums() {
		return total_nums;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public void setData(ArrayList<ChatData> data) {
		this.data = data;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIs_deleted(String is_deleted) {
		this.is_deleted = is_deleted;
	}

	public void setNewchatmsg(String newchatmsg) {
		this.newchatmsg = newchatmsg;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setTimeTag(long timeTag) {
		this.timeTag = timeTag;
	}

	public void setTotal_nums(int total_nums) {
		this.total_nums = total_nums;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

}
