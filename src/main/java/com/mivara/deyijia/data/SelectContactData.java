/*
 * Holds either a contact the user can pick or a piece of content to share. A contact is filled
 * field by field through the no-argument constructor and the setters. Shared content is built in
 * one step by the six-argument constructor. The select flag carries the pick state of a list row,
 * and toggle flips it.
 */
package com.mivara.deyijia.data;

import java.io.Serializable;

/**
 * A contact to pick, or the content shared to one: title, link and thumbnail, and its type
 * (3 a location, 100 an image).
 */
public class SelectContactData implements Serializable {
	private static final long serialVersionUID = 1L;
	public String uid;
	public String username;
	public String logo;
	public String role_id;
	public String role_type;
	public String title;
	public String content;
	public String imageUrl;
	public String linkUrl;
	public String thumUrl;
	public int type;
	/**
	 * Starts false, and toggle flips it, so a second tap brings a row back to unselected.
	 */
	public boolean select;

	public SelectContactData() {
	}

	/**
	 * Leaves the contact fields uid, username, logo and both role fields null.
	 */
	public SelectContactData(String title, String content, String imageUrl, String linkUrl, int type, String thumUrl) {
		this.title = title;
		this.content = content;
		this.imageUrl = imageUrl;
		this.linkUrl = linkUrl;
		this.type = type;
		this.thumUrl = thumUrl;
	}

	public boolean isSelect() {
		return select;
	}

	/**
	 * Flips the selected state.
	 */
	public void toggle() {
		select = !select;
	}

	public String getLogo() {
		return logo;
	}

	public String getRole_id() {
		return role_id;
	}

	public String getRole_type() {
		return role_type;
	}

	public String getThumUrl() {
		return thumUrl;
	}

	public String getTitle() {
		return title;
	}

	public int getType() {
		return type;
	}

	public String getUid() {
		return uid;
	}

	public String getUsername() {
		return username;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public void setRole_id(String role_id) {
		this.role_id = role_id;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
