/*
 * Serializable holder whose public fields can be written directly or through its two setters and
 * read through getters; the same class is both one address and, via data and total_nums, the list
 * that carries them, so a list answer nests AddressListData items inside one AddressListData.
 */
package com.mivara.deyijia.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A delivery address. The same type is the page wrapper: data holds the list, and timeTag the
 * moment the page was cached.
 */
public class AddressListData implements Serializable {
	/**
	 * Fixed at 1 so serialized copies stay readable after compatible changes to the fields.
	 */
	private static final long serialVersionUID = 1L;
	public String id;
	public String uid;
	public String consignee;
	public String mobile;
	public String province;
	public String city;
	public String region;
	public String address;
	public String zip;
	/**
	 * Kept as text, so a default check compares strings rather than testing a boolean.
	 */
	public String is_default;
	public String longDetailAddress;
	public ArrayList<AddressListData> data;
	public int total_nums;
	public long timeTag;

	public String getAddress() {
		return address;
	}

	public String getCity() {
		return city;
	}

	public String getConsignee() {
		return consignee;
	}

	public ArrayList<AddressListData> getData() {
		return data;
	}

	public String getId() {
		return id;
	}

	public String getIs_default() {
		return is_default;
	}

	public String getLongDetailAddress() {
		return longDetailAddress;
	}

	public String getMobile() {
		return mobile;
	}

	public String getProvince() {
		return province;
	}

	public String getRegion() {
		return region;
	}

	public long getTimeTag() {
		return timeTag;
	}

	public String getZip() {
		return zip;
	}

	public void setLongDetailAddress(String longDetailAddress) {
		this.longDetailAddress = longDetailAddress;
	}

	public void setTimeTag(long timeTag) {
		this.timeTag = timeTag;
	}
}
