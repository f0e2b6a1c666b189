/*
 * Holds one map search place as public string fields with plain getters and setters, and is
 * Serializable so it can be passed in an Intent or Bundle. The long constructor copies address
 * into both address and detailAddress, so the detailed address starts out as the plain one until
 * setDetailAddress changes it. The fields are public, so code can set them directly without going
 * through the setters.
 */
package com.mivara.deyijia.data;

import java.io.Serializable;

/**
 * One place from the map search API ("pois"). detailAddress, latitude and longitude are
 * filled from the other fields when the list is parsed.
 */
public class AMapLocationBean implements Serializable {
	/**
	 * Fixed version id, so serialized objects still read back after compatible changes to the
	 * class.
	 */
	private static final long serialVersionUID = 1L;
	public String id;
	public String name;
	public String location;
	public String address;
	public String pname;
	public String cityname;
	public String adname;
	public String citycode;
	public String detailAddress;
	public String latitude;
	public String longitude;
	public String adcode;

	/**
	 * Empty constructor that leaves every field null, for code that fills the fields one at a
	 * time.
	 */
	public AMapLocationBean() {
	}

	/**
	 * The coordinates come last and in longitude, latitude order, which differs from the field
	 * order, so callers must keep that order.
	 */
	public AMapLocationBean(String id, String name, String address, String location, String pname, String citycode,
			String cityname, String adname, String adcode, String longitude, String latitude) {
		this.id = id;
		this.name = name;
		this.address = address;
		// detailAddress starts as a copy of address.
		this.detailAddress = address;
		this.location = location;
		this.pname = pname;
		this.citycode = citycode;
		this.cityname = cityname;
		this.adname = adname;
		this.adcode = adcode;
		this.longitude = longitude;
		this.latitude = latitude;
	}

	public String getAddress() {
		return address;
	}

	public String getAdname() {
		return adname;
	}

	public String getCitycode() {
		return citycode;
	}

	public String getCityname() {
		return cityname;
	}

	public String getDetailAddress() {
		return detailAddress;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLocation() {
		return location;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getName() {
		return name;
	}

	public String getPname() {
		return pname;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setAdname(String adname) {
		this.adname = adname;
	}

	public void setCitycode(String citycode) {
		this.citycode = citycode;
	}

	public void setCityname(String cityname) {
		this.cityname = cityname;
	}

	public void setDetailAddress(String detailAddress) {
		this.detailAddress = detailAddress;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}
}
