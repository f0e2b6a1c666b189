package com.mivara.deyijia.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A banner or recommended entry: image, title and the link it opens (url, url_address or
 * jump_url). As the wrapper, data holds the list and timeTag the moment it was cached.
 */
public class FocusData implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String title;
	public String titles;
	public String cover_img;
	public String url;
	public String url_address;
	public String jump_url;
	public String link;
	public String tagval;
	public int cateid;
	public int total_nums;
	public ArrayList<FocusData> data;
	public long timeTag;

	public int getCateid() {
		return cateid;
	}

	public String getCover_img() {
		return cover_img;
	}

	public ArrayList<FocusData> getData() {
		return data;
	}

	public String getId() {
		return id;
	}

	public String getJump_url() {
		return jump_url;
	}

	public String getLink() {
		return link;
	}

	public String getTagval() {
		return tagval;
	}

	public long getTimeTag() {
		return timeTag;
	}

	public String getTitle() {
		return title;
	}

	public String getTitles() {
		return titles;
	}

	public int getTotal_nums() {
		return total_nums;
	}

	public String getUrl() {
		return url;
	}

	public String getUrl_address() {
		return url_address;
	}

	public void setCover_img(String cover_img) {
		this.cover_img = cover_img;
	}

	public void setJump_url(String jump_url) {
		this.jump_url = jump_url;
	}

	public void setTimeTag(long timeTag) {
		this.timeTag = timeTag;
	}

	public void setUrl_address(String url_address) {
		this.url_address = url_address;
	}
}
