package com.mivara.deyijia.data;

import java.io.Serializable;

/**
 * A hot point entry of the home page.
 */
public class HotpointData implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String title;
	public String url;
	public String cover_img;
}
