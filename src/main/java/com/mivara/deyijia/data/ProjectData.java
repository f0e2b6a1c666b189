/*
 * Holds one design or deploy order as the server returns it, and also serves as the paged list
 * answer, whose data and total_nums carry the orders and their count. The fields are public and
 * keep the server's key names, so a JSON mapper or direct code can fill them. Only timeTag has a
 * setter.
 */
package com.mivara.deyijia.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A design or deploy order of the user. As the wrapper, data holds a page of orders.
 */
public class ProjectData implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String order_uniqid;
	public String order_type;
	public String company_name;
	public String create_time;
	public String begin_time;
	public String order_complete_time;
	public String p_invoice_charge;
	public String p_invoice_paid;
	public String price;
	public String progress_id;
	public String progress_name;
	public String status;
	public int order_current_status;
	/**
	 * Left null unless the answer fills it, and getImages returns it as it is.
	 */
	public ArrayList<String> images;
	public int total_nums;
	public ArrayList<ProjectData> data;
	/**
	 * Not part of the order itself: the caller stamps it through setTimeTag after reading the
	 * answer.
	 */
	public long timeTag;

	public String getBegin_time() {
		return begin_time;
	}

	public String getCompany_name() {
		return company_name;
	}

	public String getCreate_time() {
		return create_time;
	}

	public ArrayList<ProjectData> getData() {
		return data;
	}

	public ArrayList<String> getImages() {
		return images;
	}

	public String getOrder_complete_time() {
		return order_complete_time;
	}

	public int getOrder_current_status() {
		return order_current_status;
	}

	public String getOrder_type() {
		return order_type;
	}

	public String getOrder_uniqid() {
		return order_uniqid;
	}

	public String getP_invoice_charge() {
		return p_invoice_charge;
	}

	public String getP_invoice_paid() {
		return p_invoice_paid;
	}

	public String getPrice() {
		return price;
	}

	public String getProgress_id() {
		return progress_id;
	}

	public String getProgress_name() {
		return progress_name;
	}

	public String getStatus() {
		return status;
	}

	public long getTimeTag() {
		return timeTag;
	}

	public int getTotal_nums() {
		return total_nums;
	}

	public void setTimeTag(long timeTag) {
		this.timeTag = timeTag;
	}
}
