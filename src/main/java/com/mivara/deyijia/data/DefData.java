/*
 * Serializable id and title record with public fields that can be set directly or through setters;
 * the same class wraps lists of itself in three separate fields.
 */
package com.mivara.deyijia.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A plain id and title pair, used for tags, filter options and settings lists. As the wrapper,
 * data (or district and typedata) holds the list and timeTag the moment it was cached.
 */
public class DefData implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String title;
	public String name;
	public String url;
	public String img;
	/**
	 * kind is an int that starts at 0 unless set through setKind.
	 */
	public int kind;
	public String status;
	public String is_deleted;
	/**
	 * ischecked and is_deleted are text flags; is_deleted has only a setter and ischecked only a
	 * getter.
	 */
	public String ischecked;
	public String refund_percent;
	public String styleid;
	public String roomid;
	public String structureid;
	public ArrayList<DefData> data;
	public ArrayList<DefData> district;
	public ArrayList<DefData> typedata;
	public long timeTag;

	public DefData() {
	}

	/**
	 * Arguments come title first, then id, the reverse of the field order; swapping them stores
	 * the id as the title.
	 */
	public DefData(String title, String id) {
		this.title = title;
		this.id = id;
	}

	public ArrayList<DefData> getData() {
		return data;
	}

	public String getId() {
		return id;
	}

	public String getImg() {
		return img;
	}

	public String getIschecked() {
		return ischecked;
	}

	public int getKind() {
		return kind;
	}

	public String getName() {
		return name;
	}

	public String getRefund_percent() {
		return refund_percent;
	}

	public String getRoomid() {
		return roomid;
	}

	public String getStructureid() {
		return structureid;
	}

	public String getStyleid() {
		return styleid;
	}

	public long getTimeTag() {
		return timeTag;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Stores the number as text, so 7 becomes "7" and both setId overloads leave id as a String.
	 */
	public void setId(int id) {
		this.id = String.valueOf(id);
	}

	public void setIs_deleted(String is_deleted) {
		this.is_deleted = is_deleted;
	}

	public void setKind(int kind) {
		this.kind = kind;
	}

	public void setRoomid(String roomid) {
		this.roomid = roomid;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setStructureid(String structureid) {
		this.structureid = structureid;
	}

	public void setStyleid(String styleid) {
		this.styleid = styleid;
	}

	public void setTimeTag(long timeTag) {
		this.timeTag = timeTag;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
