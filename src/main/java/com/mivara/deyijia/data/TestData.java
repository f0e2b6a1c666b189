/*
 * Plain bean with an area code, detail notes, a list of detail picture strings, a mobile number
 * and usage notes. Each field has a getter and setter, and the class has no other logic.
 */
package com.mivara.deyijia.data;

import java.util.List;

public class TestData {
	
	private String area_code;
	public String getArea_code() {
		return area_code;
	}
	public String getDetail_notes() {
		return detail_notes;
	}
	public List<String> getDetail_pics() {
		return detail_pics;
	}
	public String getMobile() {
		return mobile;
	}
	public String getUse_notes() {
		return use_notes;
	}
	private String detail_notes;
	private List<String>detail_pics;
	private String mobile , use_notes;
	
	public void setArea_code(String area_code) {
		this.area_code = area_code;
	}
	public void setDetail_notes(String detail_notes) {
		this.detail_notes = detail_notes;
	}
	/**
	 * Stores the caller's list reference itself, so later changes made through that list also show
	 * through getDetail_pics.
	 */
	public void setDetail_pics(List<String> detail_pics) {
		this.detail_pics = detail_pics;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public void setUse_notes(String use_notes) {
		this.use_notes = use_notes;
	}
	
	

}
