package com.mivara.deyijia.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Answer of case/readorder: the bookings made on a prototype room (who booked, what and when),
 * with their total. timeTag marks when the copy was cached.
 */
public class SubtitleData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String user_name;
	private String title;
	private String create_time;
	private int total_nums;
	private ArrayList<SubtitleData> data;
	private long timeTag;

	public String getUser_name() {
		return user_name;
	}

	public String getTitle() {
		return title;
	}

	public String getCreate_time() {
		return create_time;
	}

	public int getTotal_nums() {
		return total_nums;
	}

	public ArrayList<SubtitleData> getData() {
		return data;
	}

	public long getTimeTag() {
		return timeTag;
	}

	public void setTimeTag(long timeTag) {
		this.timeTag = timeTag;
	}
}
