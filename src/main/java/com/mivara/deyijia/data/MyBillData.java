/*
 * Holds one bill or order record decoded from a server reply. Amounts and times are kept as
 * strings, and a nested bills list holds grouped replies. The index field and the head and footer
 * flags let a list mark a record as a position or as the first or last row of a group. Two records
 * are equal only when both carry a non-null, equal order_uniqid.
 */
package com.mivara.deyijia.data;

import java.io.Serializable;
import java.util.List;

public class MyBillData implements Serializable {

	private static final long serialVersionUID = -9008709082015505309L;
	private String order_uniqid;
	private String order_id;
	private String title;
	private String order_type;
	private String price;
	private String company_uid;
	private String company_name;
	private String progress_id;
	private String invoice_info;
	/**
	 * These row markers are read through isFooter() and isHead() and written through setIsFooter
	 * and setIsHead; both start false.
	 */
	private boolean isFooter;
	private boolean isHead;
	/**
	 * Position value, read and written only through getIndex and setIndex; it starts at 0.
	 */
	private int index;

	private String id;

	private int status;
	private int userstatus;
	private String create_time;
	private String review_time;
	private String trans_id;
	private String auto_complete_time;
	private String deposit_fee;
	private String charge_amount;
	private String init_fee;
	private String progress_fee1;
	private String progress_fee2;
	private String progress_fee3;

	/**
	 * Nested records of the same type; this class gives a getter for them but no setter.
	 */
	private List<MyBillData> bills;
	private int company_role;

	/**
	 * Key string kept as a constant for callers; nothing in this class reads it.
	 */
	public static final String MY_BILL_DATA = "data";

	public String getAuto_complete_time() {
		return auto_complete_time;
	}

	public List<MyBillData> getBills() {
		return bills;
	}

	public String getCharge_amount() {
		return charge_amount;
	}

	public String getCompany_name() {
		return company_name;
	}

	public int getCompany_role() {
		return company_role;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getId() {
		return id;
	}

	public int getIndex() {
		return index;
	}

	public String getInvoice_info() {
		return invoice_info;
	}

	public String getOrder_id() {
		return order_id;
	}

	public String getOrder_type() {
		return order_type;
	}

	/**
	 * @return order_uniqid 唯一标识订单的id
	 */
	public String getOrder_uniqid() {
		return order_uniqid;
	}

	public String getPrice() {
		return price;
	}

	public String getProgress_id() {
		return progress_id;
	}

	public String getReview_time() {
		return review_time;
	}

	public int getStatus() {
		return status;
	}

	public String getTitle() {
		return title;
	}

	public String getTrans_id() {
		return trans_id;
	}

	public int getUserstatus() {
		return userstatus;
	}

	public boolean isFooter() {
		return isFooter;
	}

	public boolean isHead() {
		return isHead;
	}

	public void setCompany_role(int company_role) {
		this.company_role = company_role;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setIsFooter(boolean isFooter) {
		this.isFooter = isFooter;
	}

	public void setIsHead(boolean isHead) {
		this.isHead = isHead;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public void setOrder_type(String order_type) {
		this.order_type = order_type;
	}

	public void setOrder_uniqid(String order_uniqid) {
		this.order_uniqid = order_uniqid;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * The result is true only when both order_uniqid values are non-null and equal, so ids "A" and
	 * "A" give true. If either id is null the result is false, even when a record is compared with
	 * itself; null and null give false.
	 */
	@Override
	public boolean equals(Object o) {
		MyBillData m = (MyBillData) o;
		if (m.getOrder_uniqid() != null && order_uniqid != null) {
			return m.getOrder_uniqid().equals(order_uniqid);
		}
		return false;
	}
}
