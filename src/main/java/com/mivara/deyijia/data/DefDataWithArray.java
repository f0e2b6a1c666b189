package com.mivara.deyijia.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A title with a list of strings (for example the image urls of one group).
 */
public class DefDataWithArray implements Serializable {
	private static final long serialVersionUID = 1L;
	public String title;
	public ArrayList<String> data;

	public ArrayList<String> getData() {
		return data;
	}

	public String getTitle() {
		return title;
	}
}
