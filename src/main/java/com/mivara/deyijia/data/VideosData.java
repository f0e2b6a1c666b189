/*
 * Describes a video entry and also serves as the list reply: a top-level object carries total_nums
 * and a data list whose elements are further VideosData entries with cover, url, view and praise
 * counts.
 */
package com.mivara.deyijia.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 
 * 名人栏——视频数据
 */
public class VideosData implements Serializable {
	private static final long serialVersionUID = 8838013949163078210L;
	/**
	 * Key names under which a video object, its id and its url are passed.
	 */
	public static final String DATA = "video_data";
	public static final String ID_DATA = "video_data_id";
	public static final String URL_DATA = "video_url";
	private int total_nums;
	/**
	 * Nested entries of the same type; getData returns this list itself, so changes made through
	 * it show in this object.
	 */
	private ArrayList<VideosData> data;// 视频列表数据
	private String detail_url;
	private String id;
	private String cover;
	private String create_time;
	private String is_top;
	private ArrayList<String> key_tags;
	private String marktop_time;
	private String praise_num;
	private String sort;
	private String status;
	private String url;
	private String views;
	private String update_time;
	private String area_code;
	private String key_words;
	private String subject;
	
	
	
	public String getCover() {
		return cover;
	}
	public ArrayList<VideosData> getData() {
		return data;
	}
	public String getDetail_url() {
		return detail_url;
	}
	public String getId() {
		return id;
	}
 
	public ArrayList<String> getKey_tags() {
		return key_tags;
	}
	
	public String getPraise_num() {
		return praise_num;
	}
	public String getSubject() {
		return subject;
	}
	public int getTotal_nums() {
		return total_nums;
	}
	public String getUrl() {
		return url;
	}
 
	public String getViews() {
		return views;
	}
 
	/**
	 * Only praise_num and views have setters, so these two counts are the only fields this class
	 * lets callers change after it is filled.
	 */
	public void setPraise_num(String praise_num) {
		this.praise_num = praise_num;
	}
	public void setViews(String views) {
		this.views = views;
	}
 
}
