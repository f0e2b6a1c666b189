package com.mivara.deyijia.data;

/**
 * The progress stages of a contract: the answer holds them in data, each with its title.
 */
public class ProgressData {

	private String id;
	private String title;
	private ProgressData[] data;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public ProgressData[] getData() {
		return data;
	}
}
