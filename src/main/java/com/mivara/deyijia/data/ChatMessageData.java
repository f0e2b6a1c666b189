/*
 * Serializable page of a conversation with private fields; the message and user lists can be
 * replaced through setters while total_nums is read-only. ChatItemData identifies messages by id
 * and falls back to object identity when the id is null, so messages without an id stay distinct
 * from each other.
 */
package com.mivara.deyijia.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A page of one conversation (chat/msglist): its messages, both users in uinfo, and timeTag, the
 * moment it was cached.
 */
public class ChatMessageData implements Serializable {

	private static final long serialVersionUID = 6123957703412986105L;
	private int total_nums;
	private ArrayList<ChatItemData> data;
	private ArrayList<ChatUserInfoData> uinfo;
	private long timeTag;

	public int getTotal_nums() {
		return total_nums;
	}

	public ArrayList<ChatItemData> getData() {
		return data;
	}

	public void setData(ArrayList<ChatItemData> data) {
		this.data = data;
	}

	public ArrayList<ChatUserInfoData> getUinfo() {
		return uinfo;
	}

	public void setUinfo(ArrayList<ChatUserInfoData> uinfo) {
		this.uinfo = uinfo;
	}

	public long getTimeTag() {
		return timeTag;
	}

	public void setTimeTag(long timeTag) {
		this.timeTag = timeTag;
	}

	/**
	 * One message. state is 1 while sending, 0 once sent and 2 when sending failed. Two messages
	 * are equal when their ids are.
	 */
	public static class ChatItemData implements Serializable {

		/**
		 * Explicit id keeps stored messages readable across compatible field changes.
		 */
		private static final long serialVersionUID = -5377170216236081127L;
		private String id;
		private String from_uid;
		private String from_roleid;
		private String to_uid;
		private String to_roleid;
		private String msg;
		private String send_time;
		/**
		 * Plain int with no range check; the setter accepts any value besides 0, 1 and 2.
		 */
		private int state;

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof ChatItemData)) {
				return false;
			}
			String otherId = ((ChatItemData) o).getId();
			// With a null id only the same object is equal, so two id-less messages with identical
			// text are unequal, and an id-less message never equals one that has an id.
			return id == null ? this == o : id.equals(otherId);
		}

		@Override
		public int hashCode() {
			// Uses identityHashCode for a null id so hashing agrees with the identity fallback in
			// equals.
			return id == null ? System.identityHashCode(this) : id.hashCode();
		}

		public String getId() {
			return id;
		}

		public String getFrom_uid() {
			return from_uid;
		}

		public void setFrom_uid(String from_uid) {
			this.from_uid = from_uid;
		}

		public String getFrom_roleid() {
			return from_roleid;
		}

		public void setFrom_roleid(String from_roleid) {
			this.from_roleid = from_roleid;
		}

		public String getTo_uid() {
			return to_uid;
		}

		public void setTo_uid(String to_uid) {
			this.to_uid = to_uid;
		}

		public String getTo_roleid() {
			return to_roleid;
		}

		public void setTo_roleid(String to_roleid) {
			this.to_roleid = to_roleid;
		}

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}

		public String getSend_time() {
			return send_time;
		}

		public void setSend_time(String send_time) {
			this.send_time = send_time;
		}

		public int getState() {
			return state;
		}

		public void setState(int state) {
			this.state = state;
		}
	}
}
