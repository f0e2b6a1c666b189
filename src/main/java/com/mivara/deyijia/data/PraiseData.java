package com.mivara.deyijia.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One praise of a trend; as the wrapper, data holds the praises and total_nums their count.
 */
public class PraiseData implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String uid;
	public String roleid;
	public String username;
	public int total_nums;
	public ArrayList<PraiseData> data;

	public ArrayList<PraiseData> getData() {
		return data;
	}

	public int getTotal_nums() {
		return total_nums;
	}

	public String getUsername() {
		return username;
	}
}
