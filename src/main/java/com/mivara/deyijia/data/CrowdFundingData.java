/*
 * Serializable holder for crowd funding projects whose values are strings, including counts,
 * prices and total_nums; a project list nests CrowdFundingData items inside data.
 */
package com.mivara.deyijia.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A crowd funding project or one of its return levels; data holds a page of them.
 */
public class CrowdFundingData implements Serializable {
	private static final long serialVersionUID = 1L;
	/** Intent extra key of a project id. */
	public static final String ID_DATA = "CrowdFundingData_id";
	public String id;
	public String name;
	public String deal_name;
	public String brief;
	public String description;
	public String image;
	/**
	 * price, least_price and total_price are text, so any arithmetic needs a parse that can fail
	 * on empty or non-numeric values.
	 */
	public String price;
	public String least_price;
	public String total_price;
	public String total_user;
	public String limit_user;
	public String rest_number;
	public String sale_status;
	public String support_number;
	public String winning_number;
	public String repaid_image;
	public String repaid_plan;
	public String is_end;
	public String status;
	public String type;
	/**
	 * Unlike the other list wrappers shown, the count is a String, so callers compare or parse it
	 * rather than using an int.
	 */
	public String total_nums;
	/**
	 * desc_images and resttime are lists of strings with no setter; they stay null until something
	 * assigns them.
	 */
	public ArrayList<String> desc_images;
	public ArrayList<String> resttime;
	/**
	 * isShown is the only field with a setter, so it is the one value this class lets callers
	 * change through a method; it starts at 0.
	 */
	public int isShown;
	public ArrayList<CrowdFundingData> data;

	public String getBrief() {
		return brief;
	}

	public ArrayList<CrowdFundingData> getData() {
		return data;
	}

	public String getDeal_name() {
		return deal_name;
	}

	public ArrayList<String> getDesc_images() {
		return desc_images;
	}

	public String getDescription() {
		return description;
	}

	public String getId() {
		return id;
	}

	public String getImage() {
		return image;
	}

	public int getIsShown() {
		return isShown;
	}

	public String getIs_end() {
		return is_end;
	}

	public String getLeast_price() {
		return least_price;
	}

	public String getLimit_user() {
		return limit_user;
	}

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}

	public String getRepaid_image() {
		return repaid_image;
	}

	public String getRepaid_plan() {
		return repaid_plan;
	}

	public String getRest_number() {
		return rest_number;
	}

	public ArrayList<String> getResttime() {
		return resttime;
	}

	public String getSale_status() {
		return sale_status;
	}

	public String getStatus() {
		return status;
	}

	public String getSupport_number() {
		return support_number;
	}

	public String getTotal_nums() {
		return total_nums;
	}

	public String getTotal_price() {
		return total_price;
	}

	public String getTotal_user() {
		return total_user;
	}

	public String getType() {
		return type;
	}

	public String getWinning_number() {
		return winning_number;
	}

	public void setIsShown(int isShown) {
		this.isShown = isShown;
	}
}
