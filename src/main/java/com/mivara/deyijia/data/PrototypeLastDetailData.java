package com.mivara.deyijia.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What the last page of a prototype room shows: the cover and the head image of every detail
 * page, and the bookings (subtitle) of the room.
 */
public class PrototypeLastDetailData implements Serializable {

	private static final long serialVersionUID = 1L;

	private final ArrayList<String> imgs = new ArrayList<String>();
	private SubtitleData subtitle;

	public ArrayList<String> getImgs() {
		return imgs;
	}

	public SubtitleData getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(SubtitleData subtitle) {
		this.subtitle = subtitle;
	}
}
