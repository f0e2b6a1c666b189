package com.mivara.deyijia.data.out;

import java.io.Serializable;

/**
 * Base of the data handed from one screen to the next: the id of the thing it is about.
 */
public class DataBase implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
