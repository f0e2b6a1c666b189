/*
 * Serializable record of form answers in public string fields, each with a getter and no setter,
 * so values are written straight to the fields.
 */
package com.mivara.deyijia.data;

import java.io.Serializable;

/**
 * The answers of a practical function form (security, weigh house, payment), kept so that the
 * form can be filled again.
 */
public class PracticalFunctionData implements Serializable {
	/**
	 * Fixed id keeps stored answers readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	public String name;
	public String phone_number;
	public String district;
	public String building_type;
	public String house;
	public String area;
	public String grade;
	public String style;
	public String design;
	public String other;
	public String weixin;
	/**
	 * possession_time and price are plain text with no format check, so any date or number parsing
	 * falls to the caller.
	 */
	public String possession_time;
	public String price;
	public String status;

	public String getArea() {
		return area;
	}

	public String getBuilding_type() {
		return building_type;
	}

	public String getDesign() {
		return design;
	}

	public String getDistrict() {
		return district;
	}

	public String getGrade() {
		return grade;
	}

	public String getHouse() {
		return house;
	}

	public String getName() {
		return name;
	}

	public String getOther() {
		return other;
	}

	public String getPhone_number() {
		return phone_number;
	}

	public String getPossession_time() {
		return possession_time;
	}

	public String getPrice() {
		return price;
	}

	public String getStatus() {
		return status;
	}

	public String getStyle() {
		return style;
	}

	public String getWeixin() {
		return weixin;
	}
}
