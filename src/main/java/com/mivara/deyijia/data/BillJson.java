/*
 * Models a bill as string ids, a double price and text fields that default to empty strings rather
 * than null. The five-argument constructor stamps both times from the clock, both time setters cut
 * input to 10 characters, and equals and hashCode look only at billid, so bills act as set or map
 * keys by id.
 */
package com.mivara.deyijia.data;

import java.io.Serializable;

/**
 * One bill of an account book, kept inside BookData and synced as JSON. Times are kept in seconds
 * (at most 10 digits) like BookJson's, and two bills are equal when their ids are.
 */
public class BillJson implements Serializable {

	/**
	 * Explicit id keeps serialized bills readable while the field layout stays compatible.
	 */
	private static final long serialVersionUID = 3385629142315478861L;
	private String billid = "";
	private String bookid = "";
	private String categoryid = "";
	private String roleid = "";
	private String uid = "";
	private double price = 0;
	private String tag = "";
	private String remark = "";
	private String buytime = "";
	private String expiretime = "";
	private String createtime = "";
	private String updatetime = "";

	public BillJson() {
	}

	public BillJson(String bookid, String categoryid, String roleid, String uid, String billid) {
		this.bookid = bookid;
		this.categoryid = categoryid;
		this.roleid = roleid;
		this.uid = uid;
		this.billid = billid;
		// currentTimeMillis gives 13 digits; passing them through the setters keeps the first 10,
		// so 1234567890123 is stored as 1234567890 seconds, the same value for both times.
		String now = String.valueOf(System.currentTimeMillis());
		setCreatetime(now);
		setUpdatetime(now);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof BillJson)) {
			return false;
		}
		String id = ((BillJson) o).getBillid();
		// Null ids compare equal to each other; any other id uses String.equals, matching hashCode
		// below.
		return billid == null ? id == null : billid.equals(id);
	}

	@Override
	public int hashCode() {
		// A null id hashes to 0, consistent with equals treating two null ids as equal.
		return billid == null ? 0 : billid.hashCode();
	}

	public String getBillid() {
		return billid;
	}

	public void setBillid(String billid) {
		this.billid = billid;
	}

	public String getBookid() {
		return bookid;
	}

	public void setBookid(String bookid) {
		this.bookid = bookid;
	}

	public String getCategoryid() {
		return categoryid;
	}

	public void setCategoryid(String categoryid) {
		this.categoryid = categoryid;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getBuytime() {
		return buytime;
	}

	public void setBuytime(String buytime) {
		this.buytime = buytime;
	}

	public String getExpiretime() {
		return expiretime;
	}

	public void setExpiretime(String expiretime) {
		this.expiretime = expiretime;
	}

	public String getCreatetime() {
		return createtime;
	}

	/**
	 * Keeps at most 10 characters, so a time in milliseconds is stored in seconds.
	 */
	public void setCreatetime(String createtime) {
		// Shorter or null input is kept as is; longer input loses everything after the tenth
		// character.
		if (createtime != null && createtime.length() > 10) {
			createtime = createtime.substring(0, 10);
		}
		this.createtime = createtime;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		if (updatetime != null && updatetime.length() > 10) {
			updatetime = updatetime.substring(0, 10);
		}
		this.updatetime = updatetime;
	}

	/**
	 * Converts the number and goes through the String setter, so the same 10-character cut
	 * applies.
	 */
	public void setUpdatetime(long updatetime) {
		setUpdatetime(String.valueOf(updatetime));
	}
}
