package com.mivara.deyijia.data;

import java.io.Serializable;

/**
 * One entry of the wallet's fund list, and the list answer itself: data holds the page and
 * total_nums the count of all entries. from_where names the kind of entry (prepay, refund,
 * deal_refund, fyt_card, ...) and from_id the record it came from.
 */
public class FundData implements Serializable {

	private static final long serialVersionUID = 4629018337251189046L;
	private String id;
	private String memo;
	private String money;
	private String create_time;
	private String from_id;
	private String from_where;
	private int total_nums;
	private FundData[] data;

	public String getId() {
		return id;
	}

	public String getMemo() {
		return memo;
	}

	public String getMoney() {
		return money;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getFrom_id() {
		return from_id;
	}

	public String getFrom_where() {
		return from_where;
	}

	public int getTotal_nums() {
		return total_nums;
	}

	public FundData[] getData() {
		return data;
	}
}
