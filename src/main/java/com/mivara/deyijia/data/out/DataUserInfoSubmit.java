/*
 * Serializable holder for a user-info submission step: submitted and return flags, order, suid,
 * sroleid and sample ids, and an int comeFrom.
 */
package com.mivara.deyijia.data.out;

import java.io.Serializable;

public class DataUserInfoSubmit implements Serializable {
	private static final long serialVersionUID = -8556086773909373952L;
	public static final String DATAS = "DataUserInfoSubmit_data";
	public static final int MERCHANTHOME = 1;
	public static final int PROTOTYPE = 2;

	private boolean isSubmit;
	private String orderID;
	private String suid;
	private String sroleid;
	private boolean isReturn;
	/**
	 * Defaults to -1, which matches neither MERCHANTHOME (1) nor PROTOTYPE (2), so an unset source
	 * can be told apart from both.
	 */
	private int comeFrom = -1;

	private String fsample_id;

	public int getComeFrom() {
		return comeFrom;
	}

	public String getFsample_id() {
		return fsample_id;
	}

	public String getOrderID() {
		return orderID;
	}

	public String getSroleid() {
		return sroleid;
	}

	public String getSuid() {
		return suid;
	}

	public boolean isReturn() {
		return isReturn;
	}

	public boolean isSubmit() {
		return isSubmit;
	}

	public void setComeFrom(int comeFrom) {
		this.comeFrom = comeFrom;
	}

	public void setIsReturn(boolean isReturn) {
		this.isReturn = isReturn;
	}

	public void setIsSubmit(boolean isSubmit) {
		this.isSubmit = isSubmit;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}

	public void setSroleid(String sroleid) {
		this.sroleid = sroleid;
	}

	public void setSuid(String suid) {
		this.suid = suid;
	}

}
