package com.mivara.deyijia.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A hot point (space) of the trends list; data holds the list and timeTag the moment it was cached.
 */
public class TrendsHotpoint implements Serializable {
	private static final long serialVersionUID = 1L;
	public int id;
	public String title;
	public ArrayList<TrendsHotpoint> data;
	public long timeTag;

	public ArrayList<TrendsHotpoint> getData() {
		return data;
	}

	public int getId() {
		return id;
	}

	public long getTimeTag() {
		return timeTag;
	}

	public String getTitle() {
		return title;
	}

	public void setTimeTag(long timeTag) {
		this.timeTag = timeTag;
	}
}
