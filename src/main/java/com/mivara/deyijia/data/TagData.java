/*
 * Holds one trend tag as the server returns it: its title, description, small and large cover
 * images, and its interaction and view counts, which stay strings as received. All fields are
 * private and can only be read through getters.
 */
package com.mivara.deyijia.data;

import java.io.Serializable;

/**
 * A trend tag with its header texts and cover images.
 */
public class TagData implements Serializable {
	private String id;
	private String title;
	private String description;
	private String cover_img_small;
	private String cover_img_large;
	private String interact_num;
	private String views;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getCover_img_small() {
		return cover_img_small;
	}

	public String getCover_img_large() {
		return cover_img_large;
	}

	public String getInteract_num() {
		return interact_num;
	}

	public String getViews() {
		return views;
	}
}
