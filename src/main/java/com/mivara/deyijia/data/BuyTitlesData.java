package com.mivara.deyijia.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A category or filter title. child holds the sub-categories; style, housetype and progress
 * hold the filter lists that the case screens offer.
 */
public class BuyTitlesData implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String title;
	public String byname;
	public ArrayList<BuyTitlesData> child;
	public ArrayList<BuyTitlesData> style;
	public ArrayList<BuyTitlesData> housetype;
	public ArrayList<BuyTitlesData> progress;

	public String getByname() {
		return byname;
	}

	public ArrayList<BuyTitlesData> getChild() {
		return child;
	}

	public ArrayList<BuyTitlesData> getHousetype() {
		return housetype;
	}

	public String getId() {
		return id;
	}

	public ArrayList<BuyTitlesData> getProgress() {
		return progress;
	}

	public ArrayList<BuyTitlesData> getStyle() {
		return style;
	}

	public String getTitle() {
		return title;
	}
}
