/*
 * Serializable category record whose text fields start as empty strings, except categoryid,
 * isdeleted, updatetime and createtime, which start as null. Equality rests on categoryid alone.
 * updatetime is cut to ten characters and createtime is divided by 1000.
 */
package com.mivara.deyijia.data;

import java.io.Serializable;
import java.util.ArrayList;

public class BookCategory implements Serializable {
	private static final long serialVersionUID = 2249606085335482356L;
	private String name = "", icon = "", categoryid, categoryname = "", bookid = "", isdeleted, updatetime, createtime;
	private ArrayList<String> tags = new ArrayList<String>();

	@Override
	public boolean equals(Object o) {
		// Casts without a type check and compares categoryid, so o must be a BookCategory whose
		// categoryid is not null.
		BookCategory obj = (BookCategory) o;
		return obj.getCategoryid().equals(this.categoryid);
	}

	public String getBookid() {
		return bookid;
	}

	public String getCategoryid() {
		return categoryid;
	}

	public String getCategoryname() {
		return categoryname;
	}

	public String getCreatetime() {
		return createtime;
	}

	public String getIcon() {
		return icon;
	}

	public String getName() {
		return name;
	}

	public ArrayList<String> getTags() {
		return tags;
	}

	public String getUpdatetime() {
		// Trims on read and stores the result; for example 1234567890123 becomes 1234567890.
		if (updatetime != null && updatetime.length() > 10) {
			updatetime = updatetime.substring(0, 10);
		}
		return updatetime;
	}

	public void setBookid(String bookid) {
		this.bookid = bookid;
	}

	public void setCategoryid(String categoryid) {
		this.categoryid = categoryid;
	}

	public void setCategoryname(String categoryname) {
		this.categoryname = categoryname;
	}

	public void setCreatetime(String createtime) {
		// Parses the text as a long and divides by 1000, so 1234567890123 is stored as 1234567890;
		// text that is not a number throws NumberFormatException.
		Long time = Long.valueOf(createtime);
		time = time / 1000;
		this.createtime = String.valueOf(time);
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTags(ArrayList<String> tags) {
		this.tags = tags;
	}

	public void setUpdatetime(Long time) {
		// A null Long becomes the text null here, so the length check below never sees null.
		updatetime = String.valueOf(time);
		if (updatetime != null && updatetime.length() > 10) {
			updatetime = updatetime.substring(0, 10);
		}
	}

	public void setUpdatetime(String time) {
		this.updatetime = time;
		if (updatetime != null && updatetime.length() > 10) {
			updatetime = updatetime.substring(0, 10);
		}
	}

}
