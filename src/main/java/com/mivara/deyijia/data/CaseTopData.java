/*
 * A node in a tree of filter options: each has an id, a title and a selected flag, and may hold
 * child lists for house, fee, type, style and area. Gson fills house from "house", "case_type" or
 * "decoration_type".
 */
package com.mivara.deyijia.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class CaseTopData implements Serializable{

	public String id;
	public String title;
	public boolean isSelected;

	@SerializedName(value = "house",alternate = {"case_type","decoration_type"})
	public ArrayList<CaseTopData> house;
	public ArrayList<CaseTopData> fee;
	public ArrayList<CaseTopData> type;
	public ArrayList<CaseTopData> style;
	public ArrayList<CaseTopData> area;
	
	public CaseTopData data;
	
	
	public CaseTopData(String id,String title,boolean isSelected){
		this.id  = id;
		this.title = title;
		this.isSelected = isSelected;
	}
}
