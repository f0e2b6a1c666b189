/*
 * Holds one announcement or a page of them in the same class; every field except data is private
 * and has only a getter, apart from total_nums, timeTag and data, which also have setters.
 */
package com.mivara.deyijia.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One announcement, and also the envelope of the announce list: data holds the page
 * of announcements and total_nums their count. timeTag stamps a cached copy.
 */
public class AnnouceData implements Serializable {
	/**
	 * No serialVersionUID is declared, so Java derives one from the class shape, and any change to
	 * its members makes copies serialized before the change unreadable.
	 */
	private String id;
	private String title;
	private String content;
	private String cover_img;
	private String link;
	private String jump_url;
	private String start_time;
	private String create_time;
	private int total_nums;
	private long timeTag;
	public ArrayList<AnnouceData> data;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getCover_img() {
		return cover_img;
	}

	public String getLink() {
		return link;
	}

	public String getJump_url() {
		return jump_url;
	}

	public String getStart_time() {
		return start_time;
	}

	public String getCreate_time() {
		return create_time;
	}

	public int getTotal_nums() {
		return total_nums;
	}

	public void setTotal_nums(int total_nums) {
		this.total_nums = total_nums;
	}

	public long getTimeTag() {
		return timeTag;
	}

	public void setTimeTag(long timeTag) {
		this.timeTag = timeTag;
	}

	public ArrayList<AnnouceData> getData() {
		return data;
	}

	public void setData(ArrayList<AnnouceData> data) {
		this.data = data;
	}
}
