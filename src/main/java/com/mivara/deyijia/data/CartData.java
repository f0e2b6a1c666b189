/*
 * Holds a cart: its product list plus item counts, a total price and a discounted price. Only the
 * product list and total_nums have setters here; the other counters and prices have getters only.
 * The two key constants are plain strings that this class never reads.
 */
package com.mivara.deyijia.data;

import java.io.Serializable;
import java.util.ArrayList;

public class CartData implements Serializable {

	private static final long serialVersionUID = 3142157321455565263L;
	
	public static final String CARTDATA_DATAS  = "data";
	public static final String CARTDATA_IS_SHOW_BOTTOM = "is_show_bottom";

	private ArrayList<DiscountGoods.Product> data;
	private String cart_uniqid;
	private String carts_ids;
	private int total_nums;
	private int all_nums;
	private int select_nums;
	private float total_price;
	private float discount_after;

	public int getAll_nums() {
		return all_nums;
	}

	public ArrayList<DiscountGoods.Product> getData() {
		return data;
	}

	public float getDiscount_after() {
		return discount_after;
	}

	public int getSelect_nums() {
		return select_nums;
	}

	public int getTotal_nums() {
		return total_nums;
	}

	public float getTotal_price() {
		return total_price;
	}

	public void setData(ArrayList<DiscountGoods.Product> data) {
		this.data = data;
	}

	public void setTotal_nums(int total_nums) {
		this.total_nums = total_nums;
	}

	
}
