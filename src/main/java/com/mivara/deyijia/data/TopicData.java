/*
 * Holds one topic and also serves as the list answer, in which data carries the page of topics and
 * total_nums their count. Most fields are read-only. deal_title, create_time, views and is_fav
 * have setters, so a screen can rewrite a topic it shows, for example after the user favourites
 * it. The caller stamps timeTag.
 */
package com.mivara.deyijia.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One topic, and also the envelope of the topic list (data, total_nums). display_type "0" and
 * "1" pick the two row styles; is_top, is_digest and is_fav are "1" when set.
 */
public class TopicData implements Serializable {
	/** Intent extra key under which a topic travels to its detail screen. */
	public static final String DATA = "topic_data";

	private String id;
	private String title;
	private String deal_title;
	private String abstract_log;
	private String cover_img;
	private String wap_url;
	private String create_time;
	private String views;
	private String open_interact_num;
	private String is_top;
	private String is_digest;
	private String is_fav;
	private String display_type;
	/**
	 * Only meaningful on the envelope object; on a topic inside data it stays 0 unless the answer
	 * sets it.
	 */
	private int total_nums;
	private long timeTag;
	/**
	 * Public, unlike the other fields, so it can be read or replaced without going through the
	 * getter.
	 */
	public ArrayList<TopicData> data;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDeal_title() {
		return deal_title;
	}

	public void setDeal_title(String deal_title) {
		this.deal_title = deal_title;
	}

	public String getAbstract_log() {
		return abstract_log;
	}

	public String getCover_img() {
		return cover_img;
	}

	public String getWap_url() {
		return wap_url;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getViews() {
		return views;
	}

	public void setViews(String views) {
		this.views = views;
	}

	public String getOpen_interact_num() {
		return open_interact_num;
	}

	public String getIs_top() {
		return is_top;
	}

	public String getIs_digest() {
		return is_digest;
	}

	public String getIs_fav() {
		return is_fav;
	}

	public void setIs_fav(String is_fav) {
		this.is_fav = is_fav;
	}

	public String getDisplay_type() {
		return display_type;
	}

	public int getTotal_nums() {
		return total_nums;
	}

	public long getTimeTag() {
		return timeTag;
	}

	public void setTimeTag(long timeTag) {
		this.timeTag = timeTag;
	}

	public ArrayList<TopicData> getData() {
		return data;
	}
}
