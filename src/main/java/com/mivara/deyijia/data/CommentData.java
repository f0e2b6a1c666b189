/*
 * Serializable comment holder with public fields, used both for one comment and, through data and
 * total_nums, for the page that wraps them; only content, id and username have setters.
 */
package com.mivara.deyijia.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One comment of a trend; as the wrapper, data holds a page of comments and total_nums their count.
 */
public class CommentData implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String uid;
	public String roleid;
	public String username;
	public String content;
	public String create_time;
	/**
	 * union_id and reply_to_unionid have no getters and are read through the public fields.
	 */
	public String union_id;
	public String reply_to_uid;
	public String reply_to_roleid;
	public String reply_to_username;
	public String reply_to_unionid;
	/**
	 * Only read back through getIsLast; nothing in this class sets it.
	 */
	public boolean isLast;
	public int total_nums;
	public ArrayList<CommentData> data;

	@Override
	public boolean equals(Object o) {
		CommentData commentData = (CommentData) o;
		// Two comments count as equal when their id strings match, whatever their other fields
		// hold.
		return id.equals(commentData.getId());
	}

	public String getContent() {
		return content;
	}

	public String getCreate_time() {
		return create_time;
	}

	public ArrayList<CommentData> getData() {
		return data;
	}

	public String getId() {
		return id;
	}

	public boolean getIsLast() {
		return isLast;
	}

	public String getReply_to_roleid() {
		return reply_to_roleid;
	}

	public String getReply_to_uid() {
		return reply_to_uid;
	}

	public String getReply_to_username() {
		return reply_to_username;
	}

	public String getRoleid() {
		return roleid;
	}

	public int getTotal_nums() {
		return total_nums;
	}

	public String getUid() {
		return uid;
	}

	public String getUsername() {
		return username;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
