/*
 * Holds one notification record, or a list of them in data, as a serializable object whose field
 * names match the keys in its Javadoc. subtype carries name and value pairs for each subtype.
 * equals matches records by id when both ids are non-blank and falls back to identity otherwise.
 */
package com.mivara.deyijia.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 消息更新的数据
 *
 */
public class NotifyData implements Serializable{
	
	private static final long serialVersionUID = -699762100062834700L;
	/**
	 * [{"title":"消息子类型名称","name":"消息子类型名称的英文简写"，"value":"总条数"}]
	 */
	public class Subtype implements Serializable{
		/**
		 * username and avatar_url are public fields. name and value have getters only, and value
		 * is text, so a count must be parsed.
		 */
		public String username;
		
		public String avatar_url;

		private static final long serialVersionUID = 1325412944744400583L;
		private String name;
		private String value;
		public String getName() {
			return name;
		}
		public String getValue() {
			return value;
		}
	}
	/**
	 * "id": "消息ID",
　　　"to_uid": "发送给哪个用户的用户ID",
　　　"to_roleid": "角色ID: Q1：设计师，Q2：装饰公司, Q3：材料供应商",
　　　"title": "消息标题",
　　　"content": "消息内容",
　　　"send_time": "消息发送时间",
　　　"msgtype": "消息类别
				 M1:消息中心
				 Q1:我的通知
				 M2:运营广播
				 M4:系统通知",
　　　"fromwhere": "消息来源平台
				  P:PC
				  M:手机"
　　　"is_deleted": "删除标识
				　1  删除
				　 0  没删除",
　　　"is_read "："阅读标识
				 1  已经阅读
				　0  未阅读"
		"is_top":"是否置顶：0：非置顶,1:置顶",
		//消息子类别详情
		"subtype":
		{
			"title":"消息子类型名称",
			"name":"消息子类型名称的英文简写"，
			"value":"总条数"
		}
	 */
	private String id;
	private String to_uid;
	private String to_roleid;
	private String title;
	private String content[];
	private String send_time;
	private String msgtype;
	private String fromwhere;
	private String is_deleted;
	private String is_read;
	private String is_top;
	private ArrayList<Subtype> subtype;
	private long timeTag;
	public String repeats;
	public String invite_num;
	
	public String ask;
	public String url;
	private String nums;
	
	
	public ArrayList<NotifyData> data = null;
	
	@Override
	public boolean equals(Object o) {
		// The cast runs before any check. An argument of another type throws ClassCastException,
		// and a null argument passes the cast but throws NullPointerException at getId.
		NotifyData data = (NotifyData) o;
		String id1 = data.getId();
		String id2 = getId();
		// Blank is tested after trim. For example, ids " " and "7" fall back to identity, so two
		// distinct objects compare unequal.
		if (id1 == null || id1.trim().equals("")
				|| id2 == null || id2.trim().equals("")) {
				
				return super.equals(o);
			}
		
		// The ids are compared untrimmed: "7" and "7" match, but " 7" and "7" do not.
		return id2.equals(id1);
	}
	
	public String[] getContent() {
		return content;
	}

	public ArrayList<NotifyData> getData() {
		return data;
	}

	public String getFromwhere() {
		return fromwhere;
	}
	
	public String getId() {
		return id;
	}

	public String getIs_deleted() {
		return is_deleted;
	}

	public String getIs_read() {
		return is_read;
	}

	public String getIs_top() {
		return is_top;
	}

	public String getMsgtype() {
		return msgtype;
	}
	
	public String getSend_time() {
		return send_time;
	}
	
	public ArrayList<Subtype> getSubtype() {
		return subtype;
	}

	public long getTimeTag() {
		return timeTag;
	}

	public String getTitle() {
		return title;
	}

	public String getTo_roleid() {
		return to_roleid;
	}

	public int getTotal_nums() {
		return total_nums;
	}

	public void setContent(String[] content) {
		this.content = content;
	}

	public void setData(ArrayList<NotifyData> data) {
		this.data = data;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIs_deleted(String is_deleted) {
		this.is_deleted = is_deleted;
	}

	public void setIs_read(String is_read) {
		this.is_read = is_read;
	}

	public void setTimeTag(long timeTag) {
		this.timeTag = timeTag;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTotal_nums(int total_nums) {
		this.total_nums = total_nums;
	}

	/**
	 * Public and also reachable through its getter and setter. It is declared after the methods,
	 * but like any field it reads 0 until set.
	 */
	public int total_nums;

}
